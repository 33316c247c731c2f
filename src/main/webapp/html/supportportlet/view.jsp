<%@ include file="/html/init.jsp" %>

<portlet:actionURL name="popupAction" var="popupURL" windowState="<%= LiferayWindowState.EXCLUSIVE.toString() %>" />

<% if (GetterUtil.getBoolean(request.getAttribute("isAuthentified"))) { %>
	<a href="<%= HtmlUtil.escapeAttribute((String) request.getAttribute("redirectUrl")) %>">Contacter le support</a>
<% } else { %>
	<a href="javascript:;" onclick="Liferay.Util.openWindow({dialog: {width: 500}, id: '<portlet:namespace />popup', title: 'Support', uri: '<%= HtmlUtil.escapeJS(popupURL) %>'});">Contacter le support</a>
<% } %>
