/*
 * Exercises GenericFilter inside an embedded Jetty server that is reached through an in-memory
 * LocalConnector, so no network port is opened. Each test calls start with filter init parameters
 * and then sends raw HTTP text through get. The static log records each Recorder servlet that ran,
 * along with the ORIGINAL_URI attribute it saw. That lets the assertions check the routing order.
 * The @After method stops the server.
 */
package com.cj.genericflt;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

public class GenericFilterTest
{
 /**
  * Static so the static nested Recorder can append to it; start clears it after the server is up,
  * so each test sees only its own requests.
  */
 static StringBuilder log = new StringBuilder();
 Server server = new Server();
 LocalConnector connector = new LocalConnector(server);
 /**
  * Kept as a field so a test can reach the live filter instance through holder.getFilter() after
  * startup.
  */
 FilterHolder holder = new FilterHolder(GenericFilter.class);

 /** Logs its name and ORIGINAL_URI; sets STOP_CHAIN on ?stop, and the session attribute user. */
 static class Recorder extends HttpServlet
 {
  String name;
  Recorder(String name) { this.name = name; }
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
   // Logs "null" for ORIGINAL_URI when the filter did not route the request through the
   // preprocessor, as in "page:null;".
   log.append(name+":"+req.getAttribute(GenericConst.ORIGINAL_URI)+";");
   resp.getWriter().print(name);
   if (req.getParameter("stop") != null) req.setAttribute(GenericConst.STOP_CHAIN,"yes");
   // Creating the session here makes the response carry the JSESSIONID cookie that the
   // session-gate test reuses.
   if (name.equals("page")) req.getSession().setAttribute("user","yes");
  }
 }

 // The filter on *.html under /app, with /pre as preprocessor and /page.html as the resource.
 void start(boolean forward, String... params) throws Exception
 {
  ServletContextHandler context = new ServletContextHandler(server,"/app",ServletContextHandler.SESSIONS);
  // Parameters are read as name/value pairs, e.g. ("preprocessor","/pre","session","user") sets
  // two init parameters; an odd count would index past the array.
  for (int i = 0; i < params.length; i += 2) holder.setInitParameter(params[i],params[i+1]);
  // With forward true the filter also runs on FORWARD dispatches to *.html, so it sees its own
  // forward back to /page.html.
  context.addFilter(holder,"*.html",forward ? EnumSet.of(DispatcherType.REQUEST,DispatcherType.FORWARD) : EnumSet.of(DispatcherType.REQUEST));
  context.addServlet(new ServletHolder(new Recorder("pre")),"/pre");
  context.addServlet(new ServletHolder(new Recorder("page")),"/page.html");
  server.addConnector(connector);
  server.start();
  log.setLength(0);
 }

 String get(String uri, String header) throws Exception
 {
  // Connection: close lets getResponse return the whole response; a non-empty header argument must
  // end in \r\n.
  return connector.getResponse("GET /app"+uri+" HTTP/1.1\r\nHost: x\r\n"+header+"Connection: close\r\n\r\n");
 }

 @After
 public void stop() throws Exception
 {
  server.stop();
 }

 @Test
 public void routesToPreprocessorThenResource() throws Exception
 {
  start(false,"preprocessor","/pre");
  assertTrue(get("/page.html","").endsWith("page"));
  assertEquals("pre:/app/page.html;page:/app/page.html;",log.toString());
 }

 @Test
 public void stopAttributeEndsWithPreprocessor() throws Exception
 {
  start(false,"preprocessor","/pre");
  assertTrue(get("/page.html?stop=1","").endsWith("pre"));
  assertEquals("pre:/app/page.html;",log.toString());
 }

 @Test
 public void sessionGateRoutesOnlySessionsWithAttribute() throws Exception
 {
  start(false,"preprocessor","/pre","session","user");
  // Captures the session cookie from the first response; that request had no session yet, so the
  // gate skipped the preprocessor.
  String cookie = get("/page.html","").replaceAll("(?s).*Set-Cookie: (JSESSIONID=[^;\r]*).*","$1");
  assertEquals("page:null;",log.toString());
  get("/page.html","Cookie: "+cookie+"\r\n");
  // The second request's session now holds "user", so it is routed through /pre before the page.
  assertEquals("page:null;pre:/app/page.html;page:/app/page.html;",log.toString());
 }

 @Test
 public void markedForwardGoesDownChain() throws Exception
 {
  start(true,"preprocessor","/pre");
  assertTrue(get("/page.html","").endsWith("page"));
  assertEquals("pre:/app/page.html;page:/app/page.html;",log.toString());
 }

 @Test
 public void noPreprocessorPassesThrough() throws Exception
 {
  start(true);
  assertTrue(get("/page.html","").endsWith("page"));
  assertEquals("page:null;",log.toString());
 }

 @Test
 public void missingDispatcherFails() throws Exception
 {
  // The path lacks a leading slash; the test expects a 500 naming it and no servlet run.
  start(false,"preprocessor","pre");
  String r = get("/page.html","");
  assertTrue(r.startsWith("HTTP/1.1 500") && r.contains("could not get preprocessor pre"));
  assertEquals("",log.toString());
 }

 @Test
 public void setFilterConfigAfterInitDoesNothing() throws Exception
 {
  start(false,"preprocessor","/pre");
  GenericFilter legacy = new GenericFilter();
  legacy.setFilterConfig(((GenericFilter)holder.getFilter()).getFilterConfig());
  assertNull(legacy.getFilterConfig());
 }
}
