/*
 * Stand-in for the RASS mail web service (the server), which can't be had here: a JAX-WS endpoint that
 * writes each mail that it receives into an outbox folder instead of sending it.
 */
package fr.gouv.esante.rass.api.ws.v20121217.mailws;

import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.MailDto;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Endpoint du web service d'envoi de mails, publie par {@link #main(String[])} jusqu'a son arret.
 */
@WebService(endpointInterface = "fr.gouv.esante.rass.api.ws.v20121217.mailws.MailWS", targetNamespace = MailWS.NAMESPACE,
		serviceName = "MailWSImplService", portName = "MailWSImplPort")
public class MailWSServer implements MailWS {
	private static final AtomicInteger COMPTEUR = new AtomicInteger();

	private final File outbox;

	/**
	 * @param outbox
	 *            le dossier ou chaque mail recu est ecrit
	 */
	public MailWSServer(final File outbox) {
		this.outbox = outbox;
	}

	/**
	 * Publie l'endpoint.
	 * 
	 * @param address
	 *            l'adresse de publication, dont le WSDL est address?wsdl
	 * @param outbox
	 *            le dossier des mails recus
	 * @return l'endpoint publie
	 */
	public static Endpoint publish(final String address, final File outbox) {
		outbox.mkdirs();
		return Endpoint.publish(address, new MailWSServer(outbox));
	}

	/**
	 * @param args
	 *            l'adresse de publication et le dossier des mails recus
	 */
	public static void main(final String[] args) {
		publish(args[0], new File(args[1]));
		System.out.println("MailWS publie sur " + args[0] + "?wsdl, mails ecrits dans " + args[1]);
	}

	@Override
	public void setMail(final MailDto mail) {
		StringBuilder texte = new StringBuilder();
		texte.append("From: ").append(mail.getFrom()).append('\n');
		texte.append("To: ").append(String.join(", ", mail.getTo())).append('\n');
		texte.append("Subject: ").append(remplir(mail.getSubjectTemplateName(), mail.getSubjectArgs())).append('\n');
		texte.append("Type: ").append(mail.getType()).append("\n\n");
		texte.append(remplir(mail.getTemplateName(), mail.getArgs())).append('\n');
		for (String chemin : mail.getPiecesjointes()) {
			File pieceJointe = new File(chemin);
			texte.append("Piece jointe: ").append(chemin)
					.append(pieceJointe.isFile() ? " (" + pieceJointe.length() + " octets)" : " (missing)").append('\n');
		}
		File fichier = new File(outbox, "mail-" + System.currentTimeMillis() + "-" + COMPTEUR.incrementAndGet() + ".txt");
		try {
			Files.write(fichier.toPath(), texte.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println(fichier.getPath());
	}

	/**
	 * Remplit un modele : son nom, puis chaque argument, les lignes "CLE== valeur" jusqu'a FINDEMANDE devenant
	 * "CLE: valeur".
	 */
	private static String remplir(final String modele, final Iterable<String> args) {
		StringBuilder texte = new StringBuilder("[").append(modele).append(']');
		for (String arg : args) {
			if ("FINDEMANDE".equals(arg)) {
				break;
			}
			texte.append(arg.contains("== ") ? "\n" + arg.replaceFirst("== ", ": ") : " " + arg);
		}
		return texte.toString();
	}
}
