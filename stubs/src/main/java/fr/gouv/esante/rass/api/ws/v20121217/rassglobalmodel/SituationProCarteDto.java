/*
 * Stand-in for the RASS web service client (situation model), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel;

/**
 * Situation d'exercice lue sur la carte CPx.
 */
public class SituationProCarteDto {
	private String idStruct;
	private String modeExerc;
	private String specExerc;
	private String strucRaisSoc;
	private String statut;

	/** @return l'identifiant de la structure */
	public String getIdStruct() {
		return idStruct;
	}

	/** @param idStruct l'identifiant de la structure */
	public void setIdStruct(final String idStruct) {
		this.idStruct = idStruct;
	}

	/** @return le mode d'exercice */
	public String getModeExerc() {
		return modeExerc;
	}

	/** @param modeExerc le mode d'exercice */
	public void setModeExerc(final String modeExerc) {
		this.modeExerc = modeExerc;
	}

	/** @param specExerc la specialite d'exercice */
	public void setSpecExerc(final String specExerc) {
		this.specExerc = specExerc;
	}

	/** @return la raison sociale de la structure */
	public String getStrucRaisSoc() {
		return strucRaisSoc;
	}

	/** @param strucRaisSoc la raison sociale de la structure */
	public void setStrucRaisSoc(final String strucRaisSoc) {
		this.strucRaisSoc = strucRaisSoc;
	}

	/** @param statut le statut */
	public void setStatut(final String statut) {
		this.statut = statut;
	}
}
