/*
 * Renders the support portlet and handles its popup action, and both build the same support form
 * address from the current page. doView marks the user as authenticated only when the HTTP session
 * holds a shared authentication profile, and only in that case exposes the redirect address.
 * popupAction switches to an exclusive window state showing the popup JSP, and adds the azur
 * number read from portal preferences.
 */
package fr.pelnonia.portlet.action;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;
import com.liferay.util.bridges.mvc.MVCPortlet;

import fr.gouv.esante.rass.api.ws.v20121217.rassglobalmodel.ContextHabilitationDto;
import fr.pelnonia.portlet.util.Constants;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SupportPortlet extends MVCPortlet {
	private static Log _log = LogFactoryUtil.getLog(FormulairePortlet.class);
	
	
	public void doView(RenderRequest renderRequest,
			RenderResponse renderResponse) throws IOException, PortletException {

		ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
		HttpServletRequest request = PortalUtil.getHttpServletRequest(renderRequest);
        HttpSession sessionHttp = request.getSession();
        boolean isAuthentified = false;
        
        // The profile is read from the HTTP session rather than the portlet session, so a value
        // stored under this shared key is visible here; its presence alone counts as
        // authentication, and nothing in it is checked.
        ContextHabilitationDto profil = (ContextHabilitationDto) sessionHttp.getAttribute("LIFERAY_SHARED_ProfilAuthentif");
        if(profil != null){
        	isAuthentified = true;
        	
        	// Private layouts are served under /group and public ones under /web; for a site with
        	// friendly URL /guest on a public page the result is /web/guest/formulaire-support.
        	String pageType = "/web";
        	if(themeDisplay.getLayout() != null && themeDisplay.getLayout().isPrivateLayout()) {
        		pageType = "/group";
        	}
        	StringBuilder redirectUrl = new StringBuilder(pageType).append(themeDisplay.getScopeGroup().getFriendlyURL()).append(Constants.formulaireSupportFriendlyUrl);
        	renderRequest.setAttribute("redirectUrl", redirectUrl.toString());
        }
        
        // Set on every render; when it is false, redirectUrl is not set at all.
        renderRequest.setAttribute("isAuthentified", isAuthentified);

		super.doView(renderRequest, renderResponse);
	}
	
	public void popupAction(ActionRequest actionRequest, ActionResponse actionResponse) throws WindowStateException {
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		 
		actionResponse.setRenderParameter("jspPage", "/html/supportportlet/popup_support.jsp"); 
		// EXCLUSIVE makes the portal return only this portlet's output, without the surrounding
		// page, as a popup needs.
		actionResponse.setWindowState(LiferayWindowState.EXCLUSIVE);
		
		String pageType = "/web";
    	if(themeDisplay.getLayout() != null && themeDisplay.getLayout().isPrivateLayout()) {
    		pageType = "/group";
    	}
    	StringBuilder redirectUrl = new StringBuilder(pageType).append(themeDisplay.getScopeGroup().getFriendlyURL()).append(Constants.formulaireSupportFriendlyUrl);
		actionRequest.setAttribute("redirectUrl", redirectUrl.toString());

        // If reading the preference fails, the error is logged and the action still completes,
        // leaving numeroAzur unset.
        try {
        	actionRequest.setAttribute("numeroAzur", PrefsPropsUtil.getString(Constants.MAIL_NUMERO_AZUR));
        } catch (SystemException e) {
        	_log.error("error setAttribute "+e);
        }
	}
}
