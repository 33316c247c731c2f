/*
 * Stand-in for the RASS web service client (CPx card model), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Informations lues sur la carte CPx de l'utilisateur.
 */
public class CarteCpxDto {
	private String prenomUtilisateur;
	private String nomUtilisateur;
	private String identifiantNationalPSCarte;
	private String identifiantCarte;
	private String identifiantNationalPS;
	private String codeProfession;
	private String civilite;
	private String typecarteId;
	private String nbSite;
	private String adresse;
	private List<SituationProCarteDto> situationProCarteDto = new ArrayList<SituationProCarteDto>();

	/** @return le prenom de l'utilisateur */
	public String getPrenomUtilisateur() {
		return prenomUtilisateur;
	}

	/** @param prenomUtilisateur le prenom de l'utilisateur */
	public void setPrenomUtilisateur(final String prenomUtilisateur) {
		this.prenomUtilisateur = prenomUtilisateur;
	}

	/** @return le nom d'exercice */
	public String getNomUtilisateur() {
		return nomUtilisateur;
	}

	/** @param nomUtilisateur le nom d'exercice */
	public void setNomUtilisateur(final String nomUtilisateur) {
		this.nomUtilisateur = nomUtilisateur;
	}

	/** @return l'identifiant national PS de la carte */
	public String getIdentifiantNationalPSCarte() {
		return identifiantNationalPSCarte;
	}

	/** @param identifiantNationalPSCarte l'identifiant national PS de la carte */
	public void setIdentifiantNationalPSCarte(final String identifiantNationalPSCarte) {
		this.identifiantNationalPSCarte = identifiantNationalPSCarte;
	}

	/** @return l'identifiant de la carte */
	public String getIdentifiantCarte() {
		return identifiantCarte;
	}

	/** @param identifiantCarte l'identifiant de la carte */
	public void setIdentifiantCarte(final String identifiantCarte) {
		this.identifiantCarte = identifiantCarte;
	}

	/** @return l'identifiant national PS */
	public String getIdentifiantNationalPS() {
		return identifiantNationalPS;
	}

	/** @param identifiantNationalPS l'identifiant national PS */
	public void setIdentifiantNationalPS(final String identifiantNationalPS) {
		this.identifiantNationalPS = identifiantNationalPS;
	}

	/** @return le code de la profession */
	public String getCodeProfession() {
		return codeProfession;
	}

	/** @param codeProfession le code de la profession */
	public void setCodeProfession(final String codeProfession) {
		this.codeProfession = codeProfession;
	}

	/** @return la civilite */
	public String getCivilite() {
		return civilite;
	}

	/** @param civilite la civilite */
	public void setCivilite(final String civilite) {
		this.civilite = civilite;
	}

	/** @return le type de carte */
	public String getTypecarteId() {
		return typecarteId;
	}

	/** @param typecarteId le type de carte */
	public void setTypecarteId(final String typecarteId) {
		this.typecarteId = typecarteId;
	}

	/** @return le nombre de situations d'exercice */
	public String getNbSite() {
		return nbSite;
	}

	/** @param nbSite le nombre de situations d'exercice */
	public void setNbSite(final String nbSite) {
		this.nbSite = nbSite;
	}

	/** @return l'adresse */
	public String getAdresse() {
		return adresse;
	}

	/** @return les situations d'exercice */
	public List<SituationProCarteDto> getSituationProCarteDto() {
		return situationProCarteDto;
	}
}
