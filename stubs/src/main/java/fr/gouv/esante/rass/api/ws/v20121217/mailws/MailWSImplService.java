/*
 * Stand-in for the RASS mail web service client (JAX-WS service), which no registry serves.
 */
package fr.gouv.esante.rass.api.ws.v20121217.mailws;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client JAX-WS du web service d'envoi de mails, construit sur l'URL de son WSDL.
 */
@WebServiceClient(name = "MailWSImplService", targetNamespace = MailWS.NAMESPACE)
public class MailWSImplService extends Service {

	/** Nom du service dans le WSDL. */
	public static final QName SERVICE = new QName(MailWS.NAMESPACE, "MailWSImplService");

	/** Nom du port dans le WSDL. */
	public static final QName PORT = new QName(MailWS.NAMESPACE, "MailWSImplPort");

	/**
	 * @param wsdlLocation
	 *            l'URL du WSDL du service
	 */
	public MailWSImplService(final URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	/**
	 * @return le proxy SOAP du service
	 */
	@WebEndpoint(name = "MailWSImplPort")
	public MailWS getMailWSPort() {
		return super.getPort(PORT, MailWS.class);
	}
}
