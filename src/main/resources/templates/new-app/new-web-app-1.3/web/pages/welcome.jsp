<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title><bean:message key="welcome.title"/></title></head>
<body><h1><bean:message key="welcome.message"/></h1></body>
</html>
