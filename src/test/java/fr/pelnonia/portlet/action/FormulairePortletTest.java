/*
 * Drives FormulairePortlet through PortletTestCase: the form page render, validateAction with form
 * fields, attachments and card headers, popupAction, and the static card reader
 * recupererCarteCpxInfo. The settings added here are read by the portlet through the mocked
 * PrefsProps, and attachment copies go to a temporary folder. The full-send test publishes
 * MailWSServer on a free local port, points webService.mail.url at it, and reads back the mail
 * file it writes. A refused form is checked three ways: by its SessionErrors keys, by the missing
 * ispopup attribute, and by the missing shared session flag.
 */
package fr.pelnonia.portlet.action;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.servlet.SessionErrors;

import fr.gouv.esante.rass.api.ws.v20121217.mailws.MailWSServer;
import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.CarteCpxDto;
import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.SituationProCarteDto;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.portlet.PortletSession;
import javax.xml.ws.Endpoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class FormulairePortletTest extends PortletTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File piecesJointes;

	@Before
	public void setUpSettings() throws Exception {
		// Each test gets a new empty folder, so listFiles()[0] and a zero file count only see
		// copies made by that test.
		piecesJointes = folder.newFolder("piecesjointes");
		settings.put("mail.path.piecejointe", piecesJointes.getPath());
		settings.put("mail.level1", "support@test.fr");
		settings.put("mail.address.sender", "no-reply@test.fr");
		settings.put("mail.help.template", "modele_aide");
		settings.put("mail.help.subject.template", "modele_sujet");
		settings.put("nom.application", "Annuaire");
	}

	@Test
	public void viewSetsNumeroAzur() throws Exception {
		MockRenderRequest request = renderRequest();

		assertEquals("/html/supportportlet/formulaire.jsp", render(init(new FormulairePortlet()), request).getIncludedUrl());
		assertEquals(NUMERO_AZUR, request.getAttribute("numeroAzur"));
	}

	@Test
	public void validateActionCopiesTheAttachmentAndMailsTheSupport() throws Exception {
		File outbox = folder.newFolder("outbox");
		String address;
		// Port 0 lets the system pick a free port; closing the socket at the end of the try
		// releases it so the endpoint can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			address = "http://localhost:" + socket.getLocalPort() + "/mailws/MailWS";
		}
		// MailWSServer.publish serves its WSDL at the publish address followed by "?wsdl".
		settings.put("webService.mail.url", address + "?wsdl");
		// The endpoint runs until stop() in the finally block; without that call the port would
		// stay bound after the test.
		Endpoint endpoint = MailWSServer.publish(address, outbox);
		try {
			remplirFormulaire();
			attach(0, "piece.pdf", 1000);
			// These headers are read from httpRequest, which the mocked Portal returns for every
			// portlet request, and they show up in the mail as IDENTIFIANT, NOM and MODE_EXERCICE.
			httpRequest.addHeader("IdentifiantNationalPS", "810001");
			httpRequest.addHeader("NOMEXERCICE", "DUPONT");
			httpRequest.addHeader("NBSIT", "1");
			httpRequest.addHeader("MODEEXERC", "L");

			MockActionRequest request = submit();

			// The copy keeps the original name after an underscore-separated prefix and keeps all
			// 1000 bytes.
			File copie = piecesJointes.listFiles()[0];
			assertThat(copie.getName(), endsWith("_piece.pdf"));
			assertEquals(1000, copie.length());
			assertEquals("true", httpRequest.getSession().getAttribute("LIFERAY_SHARED_mailSuportEnvoye_prv"));
			assertEquals(true, request.getAttribute("ispopup"));
			assertEquals("Suggestion d'\u00e9volution", request.getAttribute("objetDemande"));
			String mail = waitForMail(outbox);
			// MailWSServer writes the template name in brackets and then the arguments, each
			// separated by a space. An argument containing "== " starts a new line as "KEY:
			// value", which is why the text runs on from "Annuaire ".
			assertThat(mail, containsString("From: no-reply@test.fr\nTo: support@test.fr\nSubject: [modele_sujet] Annuaire "));
			// The subject chosen with "2" reaches the mail with its accent written as "&#233;", so
			// the arguments carry HTML-escaped text.
			assertThat(mail, containsString("[modele_aide]\nOBJET: Suggestion d'&#233;volution\n"));
			assertThat(mail, containsString("\nIDENTIFIANT: 810001\n"));
			assertThat(mail, containsString("\nMODE_EXERCICE: L\nCIVILITE: non renseign&#233;\nNOM: DUPONT\n"));
			assertThat(mail, containsString("\nEMAIL: a@b.fr\n"));
			assertThat(mail, containsString("\nDEMANDE: Bonjour\n"));
			// The attachment path is the copy in piecesJointes, not the uploaded file, and its
			// size shows the file was there when the server read it.
			assertThat(mail, containsString("Piece jointe: " + copie.getPath() + " (1000 octets)"));
		} finally {
			endpoint.stop();
		}
	}

	@Test
	public void validateActionReportsEachInvalidField() throws Exception {
		// An empty form reports all four errors at once rather than stopping at the first one.
		assertErrors(submit(), "SubjectError", "EmailError", "EmailConfirmError", "DemandeError");

		remplirFormulaire();
		// "a@b" and "a.b.fr" are both malformed and also differ, which gives three keys; subject
		// and demande are valid now and drop out.
		form.put("email", "a@b");
		form.put("emailConfirm", "a.b.fr");
		assertErrors(submit(), "FormatEmailError", "FormatEmailConfirmError", "FormatEmailsError");

		// Two well-formed but different addresses leave only the mismatch key.
		form.put("email", "a@b.fr");
		form.put("emailConfirm", "c@b.fr");
		assertErrors(submit(), "FormatEmailsError");
	}

	@Test
	public void validateActionRefusesBadAttachmentsAndSendsNoMail() throws Exception {
		remplirFormulaire();
		// A .txt name gives FormatError. The next attach reuses slot 0, so only the larger pdf is
		// sent on the second submit.
		attach(0, "note.txt", 10);
		assertErrors(submit(), "FormatError");

		attach(0, "gros.pdf", 2097153);
		assertErrors(submit(), "MaxSizeError");
		// Neither refused attachment is copied.
		assertEquals(0, piecesJointes.list().length);
	}

	@Test
	public void validateActionKeepsEachCopyOfTheSameFileName() throws Exception {
		// The form fields are never filled here, yet both uploads are copied, as the two files
		// checked below show.
		attach(0, "piece.pdf", 10);
		submit();
		attach(0, "piece.pdf", 20);
		submit();

		// Two uploads with the same name give two copies. The sizes are sorted because listFiles
		// returns files in no set order.
		File[] copies = piecesJointes.listFiles();
		long[] tailles = { copies[0].length(), copies[1].length() };
		Arrays.sort(tailles);
		assertArrayEquals(new long[] { 10, 20 }, tailles);
	}

	@Test
	public void popupActionOpensTheConfirmationPopup() throws Exception {
		MockActionRequest request = actionRequest("popupAction");

		MockActionResponse response = process(init(new FormulairePortlet()), request);

		assertEquals("/html/supportportlet/popup_valid_formulaire.jsp", response.getRenderParameter("jspPage"));
		assertEquals(LiferayWindowState.EXCLUSIVE, response.getWindowState());
		// The popup's redirectUrl is the group's friendly URL "/rass" under "/web", with no page
		// name added.
		assertEquals("/web/rass", request.getAttribute("redirectUrl"));
	}

	@Test
	public void recupererCarteCpxInfoReadsEachSiteFromTheHeaders() {
		// Headers describing several sites hold one value per site, separated by '#', and NBSIT
		// gives their count; for example MODEEXERC "L#S" gives "L" to site 0 and "S" to site 1.
		httpRequest.addHeader("IdentifiantNationalPS", "810001");
		httpRequest.addHeader("NBSIT", "2");
		httpRequest.addHeader("IDSTRUCT", "ST1#ST2");
		httpRequest.addHeader("STRUCTRAISSOC", "Cabinet#Clinique");
		httpRequest.addHeader("MODEEXERC", "L#S");
		httpRequest.addHeader("SPECEXERC", "SM01#SM02");

		// A bare MockActionRequest is enough because the headers come from httpRequest through the
		// mocked Portal.
		CarteCpxDto carte = FormulairePortlet.recupererCarteCpxInfo(new MockActionRequest());

		assertEquals("810001", carte.getIdentifiantNationalPS());
		List<SituationProCarteDto> sites = carte.getSituationProCarteDto();
		assertEquals(2, sites.size());
		assertEquals("ST2", sites.get(1).getIdStruct());
		assertEquals("Clinique", sites.get(1).getStrucRaisSoc());
		assertEquals("L", sites.get(0).getModeExerc());
		assertEquals("S", sites.get(1).getModeExerc());
	}

	@Test
	public void recupererCarteCpxInfoFallsBackOnTheCardInSession() {
		CarteCpxDto carteEnSession = new CarteCpxDto();
		MockActionRequest request = new MockActionRequest();
		// The card is stored in APPLICATION_SCOPE. With only NOMEXERCICE in the headers, the
		// method returns this very object instead of building a new one.
		request.getPortletSession().setAttribute("LIFERAY_SHARED_CARTE", carteEnSession, PortletSession.APPLICATION_SCOPE);
		httpRequest.addHeader("NOMEXERCICE", "DUPONT");

		assertSame(carteEnSession, FormulairePortlet.recupererCarteCpxInfo(request));
	}

	private void remplirFormulaire() {
		// Subject "2" is shown as "Suggestion d'évolution" in objetDemande and in the mail's OBJET
		// line.
		form.put("subject", "2");
		form.put("email", "a@b.fr");
		form.put("emailConfirm", "a@b.fr");
		form.put("demande", "Bonjour");
	}

	private void attach(final int index, final String name, final long size) throws Exception {
		// Each call uses a new sub-folder, so two uploads with the same name don't overwrite each
		// other. setLength sets the size without writing any content.
		files[index] = new File(folder.newFolder(), name);
		try (RandomAccessFile file = new RandomAccessFile(files[index], "rw")) {
			file.setLength(size);
		}
		// Form field names count from 1, while the files slots count from 0.
		form.put("input_text_file_" + (index + 1), name);
	}

	private MockActionRequest submit() throws Exception {
		// A new portlet instance is set up from portlet.xml for each submit, so no state is kept
		// in the portlet between submits.
		MockActionRequest request = actionRequest("validateAction");
		process(init(new FormulairePortlet()), request);
		return request;
	}

	/** Asserts the errors of a refused form: no confirmation popup, no mail sent. */
	private void assertErrors(final MockActionRequest request, final String... keys) {
		// The key sets must be equal, so an unexpected extra error key also fails the test.
		assertEquals(new HashSet<String>(Arrays.asList(keys)), SessionErrors.keySet(request));
		assertNull(request.getAttribute("ispopup"));
		assertNull(httpRequest.getSession().getAttribute("LIFERAY_SHARED_mailSuportEnvoye_prv"));
	}

	private static String waitForMail(final File outbox) throws Exception {
		// The outbox is polled up to 100 times, 100 ms apart, which is about ten seconds in all.
		for (int i = 0; i < 100; i++) {
			File[] mails = outbox.listFiles();
			if (mails.length > 0) {
				// Exactly one mail is expected; a second file means the form was sent twice.
				assertEquals(1, mails.length);
				return new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("aucun mail recu par le web service");
	}
}
