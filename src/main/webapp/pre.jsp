<%@ page import="com.cj.genericflt.GenericConst" %><%
 String line = "preprocessor: " + request.getAttribute(GenericConst.ORIGINAL_URI);
 application.log(line);
 out.println(line);
 if (request.getParameter("stop") != null) request.setAttribute(GenericConst.STOP_CHAIN, "yes");
%>
