/*
 * Gives each test a fake Liferay environment built on Mockito and Spring portlet mocks. The static
 * PortalUtil and PrefsPropsUtil delegates are replaced by mocks that read the mutable settings and
 * form maps and hand back httpRequest and files. A subclass sets up a case by filling those fields
 * before calling the portlet. init passes the portlet the same init-params that portlet.xml gives
 * its class. render and process wrap the portlet calls in Spring mock responses that share one
 * portal context. JUnit creates a new instance for each test, so these fields start empty each
 * time, while the static delegates are set again in every setUp.
 */
package fr.pelnonia.portlet.action;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.PrefsProps;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.model.Group;
import com.liferay.portal.model.Layout;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;
import com.liferay.util.bridges.mvc.MVCPortlet;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.portlet.ActionRequest;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.WindowState;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Calls the portlets as Liferay does: initialised with the init-params of portlet.xml, the JSPs of
 * src/main/webapp, and test doubles for the portal's Portal, PrefsProps and theme display.
 */
public abstract class PortletTestCase {
	protected static final String NUMERO_AZUR = "0 810 12 34 56";
	/**
	 * This is a relative path, so the tests must run with the module root as working directory.
	 */
	private static final String WEBAPP = "src/main/webapp";

	protected final Map<String, String> settings = new HashMap<String, String>();
	protected final MockHttpServletRequest httpRequest = new MockHttpServletRequest();
	protected final Map<String, String> form = new HashMap<String, String>();
	/**
	 * All three slots are returned as they are for the "piecesJointes" field, so any slot a test
	 * doesn't fill stays null.
	 */
	protected final File[] files = new File[3];
	/**
	 * The Layout mock is exposed so that subclasses can stub isPrivateLayout.
	 */
	protected final Layout layout = mock(Layout.class);

	private final MockPortletContext portletContext = new MockPortletContext() {
		@Override
		public Set<String> getResourcePaths(final String path) {
			// As a servlet container lists the webapp: folders end with "/", a missing folder has no paths.
			String[] names = new File(WEBAPP + path).list();
			if (names == null) {
				return null;
			}
			Set<String> paths = new HashSet<String>();
			for (String name : names) {
				// For example, listing "/html/" when it contains the folder supportportlet gives
				// "/html/supportportlet/".
				paths.add(path + name + (new File(WEBAPP + path + name).isDirectory() ? "/" : ""));
			}
			return paths;
		}
	};
	/**
	 * Spring's mock responses refuse window states missing from this list, so EXCLUSIVE has to be
	 * here for the popup actions to set it.
	 */
	private final MockPortalContext portalContext = new MockPortalContext(Arrays.asList(PortletMode.VIEW),
			Arrays.asList(WindowState.NORMAL, LiferayWindowState.EXCLUSIVE));
	private final ThemeDisplay themeDisplay = mock(ThemeDisplay.class);

	@Before
	public void setUpPortal() throws Exception {
		Portal portal = mock(Portal.class);
		// Any portlet request maps to this same httpRequest, so the headers and session attributes
		// a test sets are seen by every request in that test.
		when(portal.getHttpServletRequest(any(PortletRequest.class))).thenReturn(httpRequest);
		UploadPortletRequest uploadRequest = mock(UploadPortletRequest.class);
		// The answer reads form at call time, so fields changed after setUp, or between two
		// submits, are seen.
		when(uploadRequest.getParameter(anyString())).thenAnswer(i -> form.get(i.getArgument(0)));
		when(uploadRequest.getFiles("piecesJointes")).thenReturn(files);
		when(portal.getUploadPortletRequest(any(ActionRequest.class))).thenReturn(uploadRequest);
		// setPortal stores the mock as the static delegate that PortalUtil's static methods call.
		// PrefsPropsUtil below works the same way.
		new PortalUtil().setPortal(portal);

		PrefsProps prefsProps = mock(PrefsProps.class);
		when(prefsProps.getString(anyString())).thenAnswer(i -> settings.get(i.getArgument(0)));
		new PrefsPropsUtil().setPrefsProps(prefsProps);
		settings.put("mail.numero.azur", NUMERO_AZUR);

		Group group = mock(Group.class);
		// Tests see "/rass" in redirectUrl, either as "/web/rass" or as "/group/rass/...".
		when(group.getFriendlyURL()).thenReturn("/rass");
		when(themeDisplay.getScopeGroup()).thenReturn(group);
		when(themeDisplay.getLayout()).thenReturn(layout);
	}

	/** Initialises the portlet with the init-params that portlet.xml gives its class. */
	protected <T extends MVCPortlet> T init(final T portlet) throws Exception {
		MockPortletConfig config = new MockPortletConfig(portletContext);
		NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(WEBAPP + "/WEB-INF/portlet.xml")).getElementsByTagName("portlet");
		for (int i = 0; i < portlets.getLength(); i++) {
			Element element = (Element) portlets.item(i);
			// Portlets are matched on the text of portlet-class. With no match the config has no
			// init-params, and several matches would add the params of each one.
			if (text(element, "portlet-class").equals(portlet.getClass().getName())) {
				NodeList params = element.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					config.addInitParameter(text((Element) params.item(j), "name"), text((Element) params.item(j), "value"));
				}
			}
		}
		portlet.init(config);
		return portlet;
	}

	private static String text(final Element element, final String tag) {
		// This takes the first element with that tag at any depth and trims it; a tag that isn't
		// there makes item(0) null and the call fails.
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	protected MockRenderResponse render(final MVCPortlet portlet, final MockRenderRequest request) throws Exception {
		MockRenderResponse response = new MockRenderResponse(portalContext, request);
		portlet.render(request, response);
		return response;
	}

	protected MockRenderRequest renderRequest() {
		MockRenderRequest request = new MockRenderRequest(portalContext, portletContext);
		// The ThemeDisplay mock carries the group and layout that the portlets read to build their
		// URLs.
		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		return request;
	}

	protected MockActionRequest actionRequest(final String action) {
		MockActionRequest request = new MockActionRequest(portalContext, portletContext);
		request.setParameter(ActionRequest.ACTION_NAME, action);
		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		// This call creates the request's portlet session before the portlet runs.
		request.getPortletSession();
		return request;
	}

	protected MockActionResponse process(final MVCPortlet portlet, final MockActionRequest request) throws Exception {
		// The response gets the same portal context, so its window-state checks use the list
		// above.
		MockActionResponse response = new MockActionResponse(portalContext);
		portlet.processAction(request, response);
		return response;
	}
}
