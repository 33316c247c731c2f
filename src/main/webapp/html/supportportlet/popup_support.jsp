<%@ include file="/html/init.jsp" %>

<p>Le support est joignable au <strong><%= HtmlUtil.escape((String) request.getAttribute("numeroAzur")) %></strong>.</p>
<p><a href="<%= HtmlUtil.escapeAttribute((String) request.getAttribute("redirectUrl")) %>" target="_top">&#201;crire au support</a></p>
