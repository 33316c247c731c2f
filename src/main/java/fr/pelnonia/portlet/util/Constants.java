/*
 * Holds the friendly URL suffixes appended to a site's address, and the names of portal preference
 * keys for mail settings, read through PrefsPropsUtil.
 */
package fr.pelnonia.portlet.util;

public class Constants {

	public static final String formulaireSupportFriendlyUrl = "/formulaire-support";
	public static final String AuthentifFriendlyUrl = "/authentification";
 
	/**
	 * These are key names, not the settings themselves.
	 */
	public static final String URL_MAIL_WEBSERVICE = "webService.mail.url";
	public static final String MAIL_LEVEL_1 = "mail.level1";
	public static final String MAIL_HELP_TEMPLATE = "mail.help.template";
	public static final String MAIL_HELP_SUBJECT_TEMPLATE = "mail.help.subject.template";
	public static final String MAIL_PATH_PIECEJOINTE = "mail.path.piecejointe";
	public static final String MAIL_ADDRESS_SENDER = "mail.address.sender";
	public static final String MAIL_NUMERO_AZUR = "mail.numero.azur";
}
