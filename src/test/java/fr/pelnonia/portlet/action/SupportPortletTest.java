/*
 * Tests SupportPortlet's render and popupAction through PortletTestCase. A profile object in the
 * shared HTTP session marks the user as authenticated, and the form URL is built from the group's
 * friendly URL: "/group" on a private layout, "/web" from the popup action.
 */
package fr.pelnonia.portlet.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.when;

import com.liferay.portal.kernel.portlet.LiferayWindowState;

import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.ContextHabilitationDto;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class SupportPortletTest extends PortletTestCase {

	@Test
	public void viewWithoutProfileIsNotAuthentified() throws Exception {
		MockRenderRequest request = renderRequest();

		assertEquals("/html/supportportlet/view.jsp", render(init(new SupportPortlet()), request).getIncludedUrl());
		assertEquals(false, request.getAttribute("isAuthentified"));
		// With no profile in the session, no redirectUrl is set at all.
		assertNull(request.getAttribute("redirectUrl"));
	}

	@Test
	public void viewWithProfileOnPrivateLayoutLinksToTheGroupForm() throws Exception {
		// An empty ContextHabilitationDto with no profile type is enough to count as
		// authenticated.
		httpRequest.getSession().setAttribute("LIFERAY_SHARED_ProfilAuthentif", new ContextHabilitationDto());
		// Stubbing the shared Layout mock as private switches the URL prefix from "/web" to
		// "/group".
		when(layout.isPrivateLayout()).thenReturn(true);
		MockRenderRequest request = renderRequest();

		render(init(new SupportPortlet()), request);

		assertEquals(true, request.getAttribute("isAuthentified"));
		assertEquals("/group/rass/formulaire-support", request.getAttribute("redirectUrl"));
	}

	@Test
	public void popupActionOpensTheSupportPopup() throws Exception {
		MockActionRequest request = actionRequest("popupAction");

		MockActionResponse response = process(init(new SupportPortlet()), request);

		assertEquals("/html/supportportlet/popup_support.jsp", response.getRenderParameter("jspPage"));
		assertEquals(LiferayWindowState.EXCLUSIVE, response.getWindowState());
		// Unlike FormulairePortlet's popup, this redirect adds the page name "/formulaire-support"
		// after the group URL.
		assertEquals("/web/rass/formulaire-support", request.getAttribute("redirectUrl"));
		assertEquals(NUMERO_AZUR, request.getAttribute("numeroAzur"));
	}
}
