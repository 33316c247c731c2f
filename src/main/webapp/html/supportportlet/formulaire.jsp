<%@ include file="/html/init.jsp" %>

<%
String sujet = GetterUtil.getString(request.getAttribute("sujet"));
String[] sujets = {"Demande d'informations", "Demande d'assistance", "Suggestion d'&#233;volution", "Autre"};
String[] uploadedFiles = (String[]) request.getAttribute("uploadedFiles");
String[] tempUploadedFiles = (String[]) request.getAttribute("tempUploadedFiles");
%>

<portlet:actionURL name="validateAction" var="validateURL" />

<p>Support t&#233;l&#233;phonique : <strong><%= HtmlUtil.escape((String) request.getAttribute("numeroAzur")) %></strong></p>

<liferay-ui:error key="SubjectError" message="L'objet de la demande est obligatoire." translateMessage="false" />
<liferay-ui:error key="EmailError" message="L'adresse e-mail est obligatoire." translateMessage="false" />
<liferay-ui:error key="FormatEmailError" message="L'adresse e-mail n'est pas valide." translateMessage="false" />
<liferay-ui:error key="EmailConfirmError" message="La confirmation de l'adresse e-mail est obligatoire." translateMessage="false" />
<liferay-ui:error key="FormatEmailConfirmError" message="La confirmation de l'adresse e-mail n'est pas valide." translateMessage="false" />
<liferay-ui:error key="FormatEmailsError" message="Les deux adresses e-mail sont diff&#233;rentes." translateMessage="false" />
<liferay-ui:error key="DemandeError" message="La demande est obligatoire." translateMessage="false" />
<liferay-ui:error key="FormatError" message="Seuls les fichiers png, jpg, bmp, tiff, doc, docx et pdf sont accept&#233;s." translateMessage="false" />
<liferay-ui:error key="MaxSizeError" message="Les pi&#232;ces jointes d&#233;passent 2 Mo au total." translateMessage="false" />
<liferay-ui:error key="SendError" message="La demande n'a pas pu &#234;tre envoy&#233;e." translateMessage="false" />
<liferay-ui:error key="TechnicalError" message='<%= HtmlUtil.escape((String) request.getAttribute("messageErreur")) %>' translateMessage="false" />

<form action="<%= validateURL %>" method="post" enctype="multipart/form-data">
	<p>
		<label for="subject">Objet *</label>
		<select id="subject" name="subject">
			<option value=""></option>
			<% for (int i = 0; i < sujets.length; i++) { %>
				<option value="<%= i %>" <%= String.valueOf(i).equals(sujet) ? "selected" : "" %>><%= sujets[i] %></option>
			<% } %>
		</select>
	</p>
	<p>
		<label for="email">E-mail *</label>
		<input id="email" name="email" type="text" value="<%= HtmlUtil.escapeAttribute(GetterUtil.getString(request.getAttribute("email"))) %>" />
	</p>
	<p>
		<label for="emailConfirm">Confirmation de l'e-mail *</label>
		<input id="emailConfirm" name="emailConfirm" type="text" value="<%= HtmlUtil.escapeAttribute(GetterUtil.getString(request.getAttribute("emailconfirm"))) %>" />
	</p>
	<p>
		<label for="demande">Demande *</label>
		<textarea id="demande" name="demande" rows="8" cols="60"><%= HtmlUtil.escape(GetterUtil.getString(request.getAttribute("demandContent"))) %></textarea>
	</p>
	<% for (int i = 1; i <= 3; i++) { %>
		<p>
			<label>Pi&#232;ce jointe <%= i %></label>
			<input name="piecesJointes" type="file" onchange="this.form.input_text_file_<%= i %>.value = this.value.replace(/^.*[\\\/]/, '');" />
			<input name="input_text_file_<%= i %>" type="text" readonly="readonly" value="<%= HtmlUtil.escapeAttribute(GetterUtil.getString(request.getAttribute("input_text_file_" + i))) %>" />
			<input name="dest_file_name_<%= i %>" type="hidden" value="<%= (uploadedFiles != null && uploadedFiles.length >= i) ? HtmlUtil.escapeAttribute(GetterUtil.getString(uploadedFiles[i - 1])) : "" %>" />
			<input name="temp_file_name_<%= i %>" type="hidden" value="<%= (tempUploadedFiles != null && tempUploadedFiles.length >= i) ? HtmlUtil.escapeAttribute(GetterUtil.getString(tempUploadedFiles[i - 1])) : "" %>" />
		</p>
	<% } %>
	<p>Les pi&#232;ces jointes (png, jpg, bmp, tiff, doc, docx, pdf) ne d&#233;passent pas 2 Mo au total.</p>
	<input type="submit" value="Envoyer" />
</form>

<% if (request.getAttribute("ispopup") != null && SessionErrors.isEmpty(renderRequest)) { %>
	<portlet:actionURL name="popupAction" var="popupURL" windowState="<%= LiferayWindowState.EXCLUSIVE.toString() %>" />

	<script type="text/javascript">
		AUI().ready(function() {
			Liferay.Util.openWindow({dialog: {width: 500}, id: '<portlet:namespace />popup', title: 'Demande envoy\u00e9e', uri: '<%= HtmlUtil.escapeJS(popupURL) %>'});
		});
	</script>
<% } %>
