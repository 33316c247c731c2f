package fr.gfi.rass.portal.util;

/**
 * Traduit une exception technique en cle d'erreur et en message lisible pour l'utilisateur.
 */
public final class RassTraitementExceptionUtil {

	/** Cle d'erreur ajoutee aux SessionErrors pour une erreur technique. */
	public static final String ERREUR_TECHNIQUE = "TechnicalError";

	/**
	 * Private because the class only holds static helpers and is never instantiated.
	 */
	private RassTraitementExceptionUtil() {
	}

	/**
	 * @param e
	 *            l'exception a traiter
	 * @return { cle d'erreur, message lisible }
	 */
	public static String[] traitementException(final Exception e) {
		// A null message falls back on the class name, so the text never ends in "null".
		String detail = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		return new String[] { ERREUR_TECHNIQUE, "Une erreur technique est survenue : " + detail };
	}
}
