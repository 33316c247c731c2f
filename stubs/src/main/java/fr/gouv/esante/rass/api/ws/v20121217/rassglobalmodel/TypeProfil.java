/*
 * Stand-in for the RASS web service client (profile type), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel;

/**
 * Type de profil d'un utilisateur authentifie.
 */
public enum TypeProfil {
	/** Professionnel de sante. */
	PS("PS"),
	/** Gestionnaire de structure. */
	GESTIONNAIRE("GESTIONNAIRE");

	private final String value;

	TypeProfil(final String value) {
		this.value = value;
	}

	/** @return le libelle du profil */
	public String value() {
		return value;
	}
}
