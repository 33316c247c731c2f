/*
 * Stand-in for the RASS mail web service client (MailWS service interface), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.mailws;

import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.MailDto;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Interface du web service d'envoi de mails du RASS.
 */
@WebService(name = "MailWS", targetNamespace = MailWS.NAMESPACE)
public interface MailWS {

	/** Espace de noms du service. */
	String NAMESPACE = "http://mailws.v20121217.ws.api.rass.esante.gouv.fr/";

	/**
	 * Demande l'envoi d'un mail.
	 * 
	 * @param mail
	 *            le mail a envoyer
	 */
	void setMail(@WebParam(name = "mail") MailDto mail);
}
