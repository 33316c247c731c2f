/*
 * Serves a support contact portlet: the view gets a phone-number setting, and a form action
 * validates a subject, two matching e-mail fields, a request text and up to as many attachments as
 * were uploaded. Accepted attachments are copied into a shared directory configured in portal
 * preferences, then a MailDto is built from preferences, request headers, session data and form
 * fields. The mail is handed to a static fixed thread pool whose task calls a SOAP mail web
 * service, so the user's request does not wait for delivery. The pool is shared by all instances
 * of the class: destroy shuts it down and init rebuilds it.
 */
package fr.pelnonia.portlet.action;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;
import com.liferay.util.bridges.mvc.MVCPortlet;

import fr.gfi.rass.portal.util.RassTraitementExceptionUtil;
import fr.gouv.esante.rass.api.ws.v20121217.mailws.MailWS;
import fr.gouv.esante.rass.api.ws.v20121217.mailws.MailWSImplService;
import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.CarteCpxDto;
import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.ContextHabilitationDto;
import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.MailDto;
import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.SituationProCarteDto;
import fr.pelnonia.portlet.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Mailhelp portlet. The portlet can be used to send mails to the support.
 */
public class FormulairePortlet extends MVCPortlet {
	private static final Log LOG = LogFactoryUtil.getLog(FormulairePortlet.class);

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Static, so every portlet instance in the class loader submits to the same ten threads; a
	 * task waits in the queue when all ten are busy.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(10);

	/**
	 * Recree le pool d'envoi des mails quand un destroy precedent l'a arrete.
	 * 
	 * @throws PortletException
	 *             when the portlet cannot be initialised
	 */
	@Override
	public void init() throws PortletException {
		// Without this check, a portlet redeployed after destroy would submit to a shut-down pool
		// and execute would reject every mail.
		if (threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(10);
		}
		super.init();
	}

	/**
	 * Arrete le pool d'envoi des mails : les mails deja en file partent, puis ses threads s'arretent.
	 */
	@Override
	public void destroy() {
		// Queued mails still run, but execute calls made after this point are rejected until init
		// replaces the pool.
		threadPool.shutdown();
		super.destroy();
	}

	@Override
	public void doView(final RenderRequest renderRequest, final RenderResponse renderResponse) throws IOException,
			PortletException {
		// A preference read failure is only logged, so the view still renders, without the
		// attribute.
		try {
			// Adding numeroAzur to the request
			renderRequest.setAttribute("numeroAzur", PrefsPropsUtil.getString(Constants.MAIL_NUMERO_AZUR));

		} catch (SystemException e) {
			LOG.error(new StringBuilder("error setAttribute ").append(e).toString());
		}
		super.doView(renderRequest, renderResponse);
	}

	/**
	 * Affiche la popup de validation du formulaire.
	 * 
	 * @param actionRequest
	 *            the request
	 * @param actionResponse
	 *            the response
	 * @throws WindowStateException
	 *             when the popup view is impossible.
	 */
	public void popupAction(final ActionRequest actionRequest, final ActionResponse actionResponse)
			throws WindowStateException {
		// Builds a redirect target from the layout type and the scope group's friendly URL: on a
		// private page with friendly URL "/abc" the result is "/group/abc", otherwise "/web/abc";
		// a null layout counts as public.
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		actionResponse.setRenderParameter("jspPage", "/html/supportportlet/popup_valid_formulaire.jsp");
		actionResponse.setWindowState(LiferayWindowState.EXCLUSIVE);
		String pageType = "/web";
		if (themeDisplay.getLayout() != null) {
			if (themeDisplay.getLayout().isPrivateLayout()) {
				pageType = "/group";
			}
		}
		String redirectUrl = new StringBuilder(pageType).append(themeDisplay.getScopeGroup().getFriendlyURL())
				.toString();
		actionRequest.setAttribute("redirectUrl", redirectUrl);
	}

	/**
	 * Validate the form and send the support mail asynchronously if it is validated.
	 * 
	 * @param actionRequest
	 *            the action request
	 * @param actionResponse
	 *            the action response
	 * @throws IOException
	 *             when the documents are not found
	 * @throws SystemException
	 *             when a portal property cannot be read
	 */
	// CHECKSTYLE:OFF
	public void validateAction(final ActionRequest actionRequest, final ActionResponse actionResponse)
			throws IOException, SystemException {
		// CHECKSTYLE:ON
		boolean validFormulaire = true;
		// Form errors and attachment errors are tracked separately, but the mail is sent only when
		// both flags are still true.
		boolean validPiecesJointes = true;
		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);

		// Both directories get a trailing separator because file names are later appended by plain
		// string concatenation.
		String tempUploadDirectory = System.getProperty("java.io.tmpdir");
		if (!tempUploadDirectory.endsWith("/") && !tempUploadDirectory.endsWith("\\")) {
			tempUploadDirectory += "/";
		}

		String uploadDirectory = PrefsPropsUtil.getString(Constants.MAIL_PATH_PIECEJOINTE);
		if (!uploadDirectory.endsWith("/") && !uploadDirectory.endsWith("\\")) {
			uploadDirectory += "/";
		}

		String subject = uploadRequest.getParameter("subject");
		if (StringUtils.isNotEmpty(subject)) {
			// Slashes are stripped only from the copy used for the label and the mail content; the
			// raw parameter is what goes back to the request as "sujet".
			subject = subject.replaceAll("/", "");
		}
		actionRequest.setAttribute("sujet", uploadRequest.getParameter("subject"));
		// libelleDemande converts the subject with Integer.valueOf, so the subject is expected to
		// be a numeric code 0 to 3; any other integer gives an empty label.
		actionRequest.setAttribute("objetDemande", libelleDemande(subject));

		if (StringUtils.isBlank(subject)) {
			validFormulaire = false;
			SessionErrors.add(actionRequest, "SubjectError");
		}
		String email = uploadRequest.getParameter("email");
		actionRequest.setAttribute("email", email);

		if (StringUtils.isBlank(email)) {
			validFormulaire = false;
			SessionErrors.add(actionRequest, "EmailError");
		} else {
			if (StringUtils.isNotBlank(email) && !validateEmail(email)) {
				validFormulaire = false;
				SessionErrors.add(actionRequest, "FormatEmailError");
			}
		}
		String emailConfirm = uploadRequest.getParameter("emailConfirm");
		actionRequest.setAttribute("emailconfirm", emailConfirm);
		if (StringUtils.isBlank(emailConfirm)) {
			validFormulaire = false;
			SessionErrors.add(actionRequest, "EmailConfirmError");
		} else {
			if (!validateEmail(emailConfirm)) {
				validFormulaire = false;
				SessionErrors.add(actionRequest, "FormatEmailConfirmError");
			}
			if (email != null && emailConfirm != null && !email.equals(emailConfirm)) {
				validFormulaire = false;
				SessionErrors.add(actionRequest, "FormatEmailsError");
			}
		}

		String demande = uploadRequest.getParameter("demande");
		actionRequest.setAttribute("demandContent", demande);

		if (StringUtils.isBlank(demande)) {
			validFormulaire = false;
			SessionErrors.add(actionRequest, "DemandeError");
		}
		actionRequest.setAttribute("input_text_file_1", uploadRequest.getParameter("input_text_file_1"));
		actionRequest.setAttribute("input_text_file_2", uploadRequest.getParameter("input_text_file_2"));
		actionRequest.setAttribute("input_text_file_3", uploadRequest.getParameter("input_text_file_3"));

		// Slot i of these arrays matches the form parameters suffixed i + 1, e.g. files[0] goes
		// with input_text_file_1, dest_file_name_1 and temp_file_name_1.
		File[] files = uploadRequest.getFiles("piecesJointes");

		String[] uploadedFiles = new String[files.length];
		String tempUploadedFiles[] = new String[files.length];

		long piecesSize = 0;
		DateFormat formatterDate = newFormatterDate();
		SimpleDateFormat formatterHeure = newFormatterHeure();
		// A slot is considered only when its input_text_file_N parameter is non-empty; otherwise
		// both name arrays keep null at that index.
		for (int i = 0; i < files.length; i++) {
			if (!StringUtils.isEmpty(uploadRequest.getParameter("input_text_file_" + (i + 1)))) {
				File file = files[i];
				// When nothing was uploaded in this slot, a file already copied into the upload
				// directory is reused by name, and recording it in uploadedFiles marks it as
				// needing no new copy.
				if (file == null) {
					String fileName = uploadRequest.getParameter("dest_file_name_" + (i + 1));
					if (!StringUtils.isEmpty(fileName)) {
						file = fileInDirectory(uploadDirectory, fileName);
						if (file != null) {
							uploadedFiles[i] = fileName;
						}
					}
				}
				// The temp-directory name is recorded even when a file is already known, but is
				// used as the file only if neither the upload nor the dest name supplied one.
				String fileName = uploadRequest.getParameter("temp_file_name_" + (i + 1));
				if (!StringUtils.isEmpty(fileName)) {
					File tempFile = fileInDirectory(tempUploadDirectory, fileName);
					if (tempFile != null) {
						tempUploadedFiles[i] = fileName;
						if (file == null) {
							file = tempFile;
						}
					}
				}
				if (file != null) {
					LOG.info("file.getName()========>" + file.getName());
					// Falls back to the actual file name so the view always gets a name for a slot
					// that resolved to a file.
					if (StringUtils.isEmpty(tempUploadedFiles[i])) {
						tempUploadedFiles[i] = file.getName();
					}
					// A rejected extension marks the whole submission invalid but the loop
					// continues, so every bad slot adds its own FormatError.
					if (extensionValidator(file)) {
						long fileLength = file.length();
						// An empty file, or a path that does not exist (length 0), is skipped
						// without error: it adds nothing to the total and, unless named from the
						// upload directory, is not attached.
						if (fileLength == 0) {
							continue;
						} else {
							piecesSize = piecesSize + file.length();
						}

						// We check first if the cumulated size limit is exceeded.
						// After that the document is copied into the upload directory.
						String filename = file.getName();

						// The limit applies to the running total, and the file that crosses it is
						// already counted: with 1500000 then 700000 bytes the total becomes
						// 2200000, the second slot fails, and every later non-empty slot fails
						// too.
						if (piecesSize <= 2097152L) {
							// A non-empty uploadedFiles[i] means the file already lives in the
							// upload directory, so no second copy is made.
							if (StringUtils.isEmpty(uploadedFiles[i])) {
								InputStream input = new FileInputStream(file);
								FileOutputStream writtenFile = null;
								try {
									// Nom unique dans le repertoire partage : deux envois du meme fichier ne s'ecrasent pas.
									File filePath = File.createTempFile("piece", "_" + filename, new File(uploadDirectory));
									// createTempFile both reserves a unique name and creates the
									// empty file before it is opened for writing; the stored name
									// is the generated one, not the user's file name.
									writtenFile = new FileOutputStream(filePath);
									uploadedFiles[i] = filePath.getName();
									// Copies one byte per read and write call on unbuffered
									// streams, so large files cost one system call per byte on
									// each side.
									int j = 0;
									while ((j = input.read()) != -1) {
										writtenFile.write(j);
									}
									writtenFile.flush();
								} finally {
									if (input != null) {
										input.close();
									}
									if (writtenFile != null) {
										writtenFile.close();
									}
								}
							}
						} else {
							SessionErrors.add(actionRequest, "MaxSizeError");
							validPiecesJointes = false;
						}
					} else {
						SessionErrors.add(actionRequest, "FormatError");
						validPiecesJointes = false;
					}
				}
			}
		}
		// Both arrays are exposed to the view whether or not validation passed, so the form can be
		// redisplayed with the resolved file names.
		actionRequest.setAttribute("uploadedFiles", uploadedFiles);
		actionRequest.setAttribute("tempUploadedFiles", tempUploadedFiles);
		if (validFormulaire && validPiecesJointes) {

			MailDto mail = new MailDto();

			List<String> listEmail = new ArrayList<String>();
			try {
				// The mail has a single recipient read from preferences; a read failure goes to
				// the SystemException branch and nothing is queued.
				listEmail.add(PrefsPropsUtil.getString(Constants.MAIL_LEVEL_1));

				mail.getTo().addAll(listEmail);
				for (String uploadedFile : uploadedFiles) {
					if (uploadedFile != null) {
						// Attachments are passed as full paths in the shared upload directory, so
						// the mail service must be able to read that directory.
						mail.getPiecesjointes().add(uploadDirectory + uploadedFile);
					}
				}
				mail.setSubjectTemplateName(PrefsPropsUtil.getString(Constants.MAIL_HELP_SUBJECT_TEMPLATE));
				// One Date is used for both subject arguments so the date and time shown in the
				// subject agree.
				Date date = new Date();
				mail.getSubjectArgs().add(PrefsPropsUtil.getString("nom.application"));
				mail.getSubjectArgs().add(formatterDate.format(date));
				mail.getSubjectArgs().add(formatterHeure.format(date));
				mail.setFrom(PrefsPropsUtil.getString(Constants.MAIL_ADDRESS_SENDER));
				mail.setTemplateName(PrefsPropsUtil.getString(Constants.MAIL_HELP_TEMPLATE));
				mail.setType("html");
				// fillContent adds the body arguments in a fixed order that the mail template is
				// expected to read.
				mail.getArgs().addAll(fillContent(uploadRequest, subject, email, actionRequest));

				String webServiceURL = "";
				URL url = null;
				try {
					webServiceURL = PrefsPropsUtil.getString(Constants.URL_MAIL_WEBSERVICE);
					url = new URL(webServiceURL);
				} catch (MalformedURLException e) {
					LOG.error(e.getMessage());
					// The rethrown MalformedURLException is caught by the generic Exception branch
					// below, and the SystemException by its own branch, so neither leaves this
					// method and no mail is queued.
					throw e;
				} catch (SystemException e) {
					LOG.error("Impossible de recuperer l'url du webService");
					throw e;
				}
				// Once executed, any failure inside the web service call happens on a pool thread
				// and is not reported back to this request.
				AsyncMail asyncCall = new AsyncMail(url, mail);
				threadPool.execute(asyncCall);

				HttpServletRequest request = PortalUtil.getHttpServletRequest(actionRequest);
				HttpSession sessionHttp = request.getSession();
				// The flag is set right after queuing, before the asynchronous send has run or
				// succeeded.
				sessionHttp.setAttribute("LIFERAY_SHARED_mailSuportEnvoye_prv", "true");

			} catch (SystemException e) {
				// Only preference read failures reach this branch; the generic branch below
				// records whatever key and message RassTraitementExceptionUtil derives from the
				// exception.
				SessionErrors.add(actionRequest, "SendError");
				LOG.error(e);
			} catch (Exception e) { // NOPMD
				String[] returnException = RassTraitementExceptionUtil.traitementException(e);
				SessionErrors.add(actionRequest, returnException[0], returnException[1]);
				actionRequest.setAttribute("messageErreur", returnException[1]);
				LOG.error(returnException[1]);
			}

			// Set for every valid form, including when queuing the mail failed in one of the catch
			// branches above.
			actionRequest.setAttribute("ispopup", true);

		}

	}

	/**
	 * Returns a File for directory + fileName only if its canonical path stays under the canonical
	 * directory, otherwise null; for "/tmp/" and "../etc/x" the canonical path "/etc/x" does not
	 * start with "/tmp/" so null is returned. Existence is not checked.
	 */
	private static File fileInDirectory(final String directory, final String fileName) throws IOException {
		String basePath = new File(directory).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// The unresolved path is returned, not the canonical one, so callers see the name as
		// given.
		File file = new File(directory + fileName);
		if (file.getCanonicalPath().startsWith(basePath)) {
			return file;
		}
		return null;
	}

	/**
	 * A new formatter is made per call because SimpleDateFormat keeps mutable state and cannot be
	 * shared between threads.
	 */
	private SimpleDateFormat newFormatterDate() {
		SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yyyy");
		formatterDate.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return formatterDate;
	}

	private SimpleDateFormat newFormatterHeure() {
		SimpleDateFormat formatterHeure = new SimpleDateFormat("HH:mm");
		formatterHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return formatterHeure;
	}

	/**
	 * Returns null for a null or empty subject, the label with a literal é for codes 0 to 3, and
	 * "" for any other integer.
	 */
	private String libelleDemande(final String subject) {
		String libelle = null;
		if (subject != null && !subject.equals("")) {
			switch (Integer.valueOf(subject)) {
			case 0:
				libelle = "Demande d'informations";
				break;
			case 1:
				libelle = "Demande d'assistance";
				break;
			case 2:
				libelle = "Suggestion d'\u00e9volution";
				break;
			case 3:
				libelle = "Autre";
				break;
			default:
				libelle = "";
				break;
			}
		}
		return libelle;
	}

	/**
	 * Returns "KEY== value" strings in a fixed order ending with the FINDEMANDE marker; missing
	 * values become "non renseign&#233;", an HTML entity because the mail is sent with type html.
	 */
	private List<String> fillContent(final UploadPortletRequest uploadRequest, final String subject, final String email,
			final ActionRequest actionRequest) {

		List<String> args = new ArrayList<String>();
		// The card may be null when neither the headers nor the portlet session supply one; every
		// access below checks for that.
		CarteCpxDto carte = recupererCarteCpxInfo(actionRequest);
		DateFormat formatterDate = newFormatterDate();
		SimpleDateFormat formatterHeure = newFormatterHeure();

		// Unlike libelleDemande, subjectLibelle indexes an array, so only codes 0 to 3 produce a
		// label here.
		args.add((new StringBuilder("OBJET== ").append(subjectLibelle(subject))).toString());
		// The date and the time each take their own new Date(), so across a minute boundary they
		// can differ from each other and from the subject.
		args.add((new StringBuilder("DATE== ").append(formatterDate.format(new Date()))).toString());
		args.add((new StringBuilder("HEURE== ").append(formatterHeure.format(new Date()))).toString());
		if (carte != null && carte.getIdentifiantNationalPS() != null) {
			args.add((new StringBuilder("IDENTIFIANT== ").append(carte.getIdentifiantNationalPS())).toString());
		} else {
			args.add("IDENTIFIANT==  non renseign&#233;");
		}
		if (carte != null && carte.getTypecarteId() != null) {
			args.add((new StringBuilder("TYPE_CARTE== ").append(carte.getTypecarteId())).toString());
		} else {
			args.add("TYPE_CARTE== non renseign&#233;");
		}
		if (carte != null && carte.getIdentifiantCarte() != null) {
			args.add((new StringBuilder("IDENTIFIANT_CARTE== ").append(carte.getIdentifiantCarte())).toString());
		} else {
			args.add("IDENTIFIANT_CARTE== non renseign&#233;");
		}
		if (carte != null && carte.getCodeProfession() != null) {
			args.add((new StringBuilder("PROFESSION== ").append(carte.getCodeProfession())).toString());
		} else {
			args.add("PROFESSION== non renseign&#233;");
		}
		args.add("SPECIALITE== non renseign&#233;");

		if (carte != null && carte.getSituationProCarteDto() != null && !carte.getSituationProCarteDto().isEmpty()
				&& carte.getSituationProCarteDto().get(0).getModeExerc() != null) {
			args.add((new StringBuilder("MODE_EXERCICE== ").append(carte.getSituationProCarteDto().get(0)
					.getModeExerc())).toString());
		} else {
			args.add("MODE_EXERCICE== non renseign&#233;");
		}
		if (carte != null && carte.getCivilite() != null) {
			args.add((new StringBuilder("CIVILITE== ").append(carte.getCivilite())).toString());
		} else {
			args.add("CIVILITE== non renseign&#233;");
		}
		if (carte != null && carte.getNomUtilisateur() != null) {
			args.add((new StringBuilder("NOM== ").append(carte.getNomUtilisateur())).toString());
		} else {
			args.add("NOM== non renseign&#233;");
		}
		if (carte != null && carte.getPrenomUtilisateur() != null) {
			args.add((new StringBuilder("PRENOM== ").append(carte.getPrenomUtilisateur())).toString());
		} else {
			args.add("PRENOM== non renseign&#233;");
		}

		// This pair is added only when a first situation exists, so the argument list is two
		// entries shorter otherwise.
		if (carte != null && carte.getSituationProCarteDto() != null && !carte.getSituationProCarteDto().isEmpty()
				&& carte.getSituationProCarteDto().get(0) != null) {
			if (carte.getSituationProCarteDto().get(0).getStrucRaisSoc() == null) {
				args.add("RAISON_SOCIALE_STRUCTURE== non renseign&#233;");
			} else {
				args.add((new StringBuilder("RAISON_SOCIALE_STRUCTURE== ").append(carte.getSituationProCarteDto()
						.get(0).getStrucRaisSoc())).toString());
			}
			if (carte.getSituationProCarteDto().get(0).getIdStruct() == null) {
				args.add("IDENTIFIANT_STRUCTURE== non renseign&#233;");
			} else {
				args.add((new StringBuilder("IDENTIFIANT_STRUCTURE== ").append(carte.getSituationProCarteDto().get(0)
						.getIdStruct())).toString());
			}
		}

		if (carte != null && carte.getAdresse() != null) {
			args.add((new StringBuilder("ADRESSE== ").append(carte.getAdresse())).toString());
		} else {
			args.add("ADRESSE== non renseign&#233;");
		}
		args.add("CP== non renseign&#233;");
		args.add("VILLE== non renseign&#233;");

		// The profile comes from a shared HTTP session attribute, not from the headers read for
		// the card.
		HttpServletRequest request = PortalUtil.getHttpServletRequest(actionRequest);
		HttpSession sessionHttp = request.getSession();
		ContextHabilitationDto profil = (ContextHabilitationDto) sessionHttp
				.getAttribute("LIFERAY_SHARED_ProfilAuthentif");
		if (profil != null && profil.getTypeProfil() != null) {
			args.add((new StringBuilder("PROFIL== ").append(profil.getTypeProfil().value())).toString());
		} else {
			args.add("PROFIL== non renseign&#233;");
		}

		args.add((new StringBuilder("EMAIL== ").append(email)).toString());
		args.add("TELEPHONE== non renseign&#233;");
		args.add("RECONTACT_TEL== non renseign&#233;");
		args.add("RECTONTACT_MAIL== non renseign&#233;");
		args.add("DISPO_DATE== non renseign&#233;");
		args.add("DISPO_CRENEAU== non renseign&#233;");
		args.add(new StringBuilder("DEMANDE== ").append(uploadRequest.getParameter("demande")).toString());
		// FINDEMANDE always closes the list, after the free-text DEMANDE entry.
		args.add("FINDEMANDE");
		return args;
	}

	/**
	 * Maps codes 0 to 3 to labels by array index; "2" gives the third label, with an HTML entity
	 * for the accented letter.
	 */
	private String subjectLibelle(final String subject) {
		String[] libelles = { "Demande d'informations", "Demande d'assistance", "Suggestion d'&#233;volution", "Autre" };
		return libelles[Integer.valueOf(subject)];
	}

	/**
	 * Return True if the extension file is in [png, jpg, bmp, tiff, doc, docx, pdf].
	 * 
	 * @param file
	 *            the file to be verified.
	 * @return true if the extension is OK, otherwise false.
	 */
	private boolean extensionValidator(final File file) {
		// The extension is everything after the last dot of the absolute path and is compared
		// case-sensitively, so "scan.pdf" passes while "scan.PDF" and "scan.jpeg" fail.
		String[] ext = { "png", "jpg", "bmp", "tiff", "doc", "docx", "pdf" };
		List<String> listAuthorized = Arrays.asList(ext);
		String path = file.getAbsolutePath();
		// With no dot, lastIndexOf gives -1 and the whole absolute path becomes the compared
		// extension.
		String extension = path.substring(path.lastIndexOf('.') + 1);
		return listAuthorized.contains(extension);
	}

	/**
	 * Validate that the email parameter respect the pattern.
	 * 
	 * @param adresse
	 *            the email to validate
	 * @return false if a non null email does not match the regex, true otherwise
	 */

	public static boolean validateEmail(final String adresse) {
		// A null address counts as valid here, so callers check for blank values themselves.
		if ((adresse != null) && !adresse.matches(EMAIL_PATTERN)) {
			return false;
		}
		return true;
	}

	/**
	 * Build a CarteCpxDto from the request headers, or take the one stored in the portlet session when no
	 * identifier is present in the headers.
	 * 
	 * @param actionRequest
	 *            the action request
	 * @return a {@link CarteCpxDto} filled with the header fields
	 */
	public static CarteCpxDto recupererCarteCpxInfo(final ActionRequest actionRequest) {
		// Each card field comes from one request header; the five multi-valued headers are split
		// into index maps that are lined up per site below.
		CarteCpxDto carte = new CarteCpxDto();

		HttpServletRequest request = PortalUtil.getHttpServletRequest(actionRequest);

		carte.setPrenomUtilisateur(request.getHeader("prenomUsuel"));

		carte.setNomUtilisateur(request.getHeader("NOMEXERCICE"));

		carte.setIdentifiantNationalPSCarte(request.getHeader("identifiantNationalPSCarte"));

		carte.setIdentifiantCarte(request.getHeader("IdentifiantCarte"));

		carte.setIdentifiantNationalPS(request.getHeader("IdentifiantNationalPS"));

		carte.setCodeProfession(request.getHeader("CodeProfession"));

		carte.setCivilite(request.getHeader("CodeCivilite"));

		carte.setTypecarteId(request.getHeader("typecarte"));

		carte.setNbSite(request.getHeader("NBSIT"));

		String idStructuresTotale = request.getHeader("IDSTRUCT");

		String raisonSocialeTotale = request.getHeader("STRUCTRAISSOC");

		String statutTotale = request.getHeader("STATUT");

		String modeExercTotale = request.getHeader("MODEEXERC");

		String specExercTotale = request.getHeader("SPECEXERC");

		Map<Integer, String> mapStructures = tokenizeString(idStructuresTotale);

		Map<Integer, String> mapRaisonSociale = tokenizeString(raisonSocialeTotale);

		Map<Integer, String> mapStatut = tokenizeString(statutTotale);

		Map<Integer, String> mapModeExerc = tokenizeString(modeExercTotale);

		Map<Integer, String> mapSpecExerc = tokenizeString(specExercTotale);

		int nbSite = 0;

		// A missing or non-numeric NBSIT header leaves nbSite at 0, so no situations are built;
		// the error is only logged.
		try {
			nbSite = Integer.parseInt(carte.getNbSite());
		} catch (Exception e) {
			LOG.error(new StringBuilder("Erreur de conversion de carte.nbsite: ").append(e.getCause()).toString());
		}

		// Builds nbSite situations, taking element i of each split header; an index missing from a
		// map leaves that field null, e.g. NBSIT "2" with IDSTRUCT "A" gives idStruct "A" then
		// null.
		for (int i = 0; i < nbSite; i++) {
			SituationProCarteDto situation = new SituationProCarteDto();

			if (mapStructures.containsKey(i)) {
				situation.setIdStruct(mapStructures.get(i));
			} else {
				situation.setIdStruct(null);
			}

			if (mapModeExerc.containsKey(i)) {
				situation.setModeExerc(mapModeExerc.get(i));
			} else {
				situation.setModeExerc(null);
			}

			if (mapRaisonSociale.containsKey(i)) {
				situation.setStrucRaisSoc(mapRaisonSociale.get(i));
			} else {
				situation.setStrucRaisSoc(null);
			}

			if (mapStatut.containsKey(i)) {
				situation.setStatut(mapStatut.get(i));
			} else {
				situation.setStatut(null);
			}

			if (mapSpecExerc.containsKey(i)) {
				situation.setSpecExerc(mapSpecExerc.get(i));
			} else {
				situation.setSpecExerc(null);
			}

			carte.getSituationProCarteDto().add(situation);

		}

		/*
		 * si aucun identifiant (carte, national PS, national PS carte) n'est present dans les en-tetes, on
		 * recupere la carte precedemment enregistree dans la portletSession.
		 */
		if (carte.getIdentifiantCarte() == null && carte.getIdentifiantNationalPS() == null
				&& carte.getIdentifiantNationalPSCarte() == null) {
			// The stored card replaces the header-built one entirely, including its situations,
			// and is null when nothing was stored under that key in application scope.
			PortletSession session = actionRequest.getPortletSession();
			carte = (CarteCpxDto) session.getAttribute("LIFERAY_SHARED_CARTE", PortletSession.APPLICATION_SCOPE);
		}

		return carte;
	}

	/**
	 * Transforme une chaine de caractere avec la forme (token1#token2...) en Map.
	 * 
	 * @param stringATokenizer
	 *            la chaine a tokeniser
	 * @return la map des tokens
	 */
	public static Map<Integer, String> tokenizeString(final String stringATokenizer) {
		// Both branches return a map, so callers get an empty map for a null input and never null.
		Map<Integer, String> hashMap = new HashMap<Integer, String>();
		if (stringATokenizer != null) {
			// Both '#' and '_' split tokens and empty tokens are skipped, so "A#B_C" gives {0=A,
			// 1=B, 2=C} and "A##B" gives {0=A, 1=B}.
			StringTokenizer st = new StringTokenizer(stringATokenizer, "#_");
			int i = 0;
			while (st.hasMoreTokens()) {
				hashMap.put(i, st.nextToken());
				i++;
			}
		} else {
			return hashMap;
		}

		return hashMap;
	}

	/**
	 * Holds the endpoint URL and the fully built mail so the web service call runs on a pool
	 * thread after the action request has returned.
	 */
	private static class AsyncMail implements Runnable {
		URL url;
		MailDto mail;

		public AsyncMail(final URL url, final MailDto mail) {
			this.url = url;
			this.mail = mail;
		}

		@Override
		public void run() {
			// A new service client is created from the URL for each mail; exceptions thrown here
			// stay on the pool thread.
			MailWSImplService mailService = new MailWSImplService(url);
			MailWS melWS = mailService.getMailWSPort();
			melWS.setMail(mail);
		}

	}
}
