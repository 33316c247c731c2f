/*
 * Checks that traitementException puts the TechnicalError key first and builds the message from
 * the exception's message, or from its class name.
 */
package fr.gfi.rass.portal.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RassTraitementExceptionUtilTest {

	@Test
	public void traitementExceptionGivesTheErrorKeyAndAReadableMessage() {
		assertEquals("TechnicalError",
				RassTraitementExceptionUtil.traitementException(new IllegalStateException("x"))[0]);
		assertEquals("Une erreur technique est survenue : service indisponible",
				RassTraitementExceptionUtil.traitementException(new IllegalStateException("service indisponible"))[1]);
		// A NullPointerException built with no argument has a null message, so the class name
		// fills the detail after the fixed prefix.
		assertEquals("Une erreur technique est survenue : java.lang.NullPointerException",
				RassTraitementExceptionUtil.traitementException(new NullPointerException())[1]);
	}
}
