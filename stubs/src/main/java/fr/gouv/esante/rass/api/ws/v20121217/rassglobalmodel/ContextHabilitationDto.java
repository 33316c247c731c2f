/*
 * Stand-in for the RASS web service client (authentication context model), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel;

/**
 * Contexte d'habilitation de l'utilisateur authentifie, partage en session.
 */
public class ContextHabilitationDto {
	private TypeProfil typeProfil;

	/** @return le type de profil */
	public TypeProfil getTypeProfil() {
		return typeProfil;
	}

	/** @param typeProfil le type de profil */
	public void setTypeProfil(final TypeProfil typeProfil) {
		this.typeProfil = typeProfil;
	}
}
