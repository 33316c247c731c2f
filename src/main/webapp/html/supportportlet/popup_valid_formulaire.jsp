<%@ include file="/html/init.jsp" %>

<p>Votre demande a bien &#233;t&#233; envoy&#233;e au support.</p>
<p><a href="<%= HtmlUtil.escapeAttribute((String) request.getAttribute("redirectUrl")) %>" target="_top">Retour &#224; l'accueil</a></p>
