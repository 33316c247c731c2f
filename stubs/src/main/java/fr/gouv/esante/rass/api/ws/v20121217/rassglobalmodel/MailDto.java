/*
 * Stand-in for the RASS mail web service client (mail model), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mail transmis au web service d'envoi de mails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mailDto")
public class MailDto {
	private List<String> to = new ArrayList<String>();
	private List<String> piecesjointes = new ArrayList<String>();
	private List<String> subjectArgs = new ArrayList<String>();
	private List<String> args = new ArrayList<String>();
	private String subjectTemplateName;
	private String templateName;
	private String from;
	private String type;

	/** @return les destinataires */
	public List<String> getTo() {
		return to;
	}

	/** @return les chemins des pieces jointes */
	public List<String> getPiecesjointes() {
		return piecesjointes;
	}

	/** @return les arguments du modele de sujet */
	public List<String> getSubjectArgs() {
		return subjectArgs;
	}

	/** @return les arguments du modele de corps */
	public List<String> getArgs() {
		return args;
	}

	/** @return le nom du modele de sujet */
	public String getSubjectTemplateName() {
		return subjectTemplateName;
	}

	/** @param subjectTemplateName le nom du modele de sujet */
	public void setSubjectTemplateName(final String subjectTemplateName) {
		this.subjectTemplateName = subjectTemplateName;
	}

	/** @return le nom du modele de corps */
	public String getTemplateName() {
		return templateName;
	}

	/** @param templateName le nom du modele de corps */
	public void setTemplateName(final String templateName) {
		this.templateName = templateName;
	}

	/** @return l'expediteur */
	public String getFrom() {
		return from;
	}

	/** @param from l'expediteur */
	public void setFrom(final String from) {
		this.from = from;
	}

	/** @return le type du mail (html, text) */
	public String getType() {
		return type;
	}

	/** @param type le type du mail (html, text) */
	public void setType(final String type) {
		this.type = type;
	}
}
