/*
 * Sends each request first to a preprocessor path named by an init parameter, then to the
 * originally requested URI unless the preprocessor set the stop attribute. Either init or
 * setFilterConfig stores the config and reads the preprocessor path. A request attribute marks
 * requests already routed, and requests carrying it go straight down the chain.
 */
package com.cj.genericflt;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
  * Generic filter.
  */
 
public class GenericFilter implements Filter,GenericConst
{
 private  FilterConfig config;
 /**
  * Static, so it is shared by every instance: after any instance is configured, setFilterConfig on
  * another instance does nothing.
  */
 private  static boolean no_init = true;
 private  String preprocessor;
 
 public void init(FilterConfig fc) throws ServletException
 {
  this.config = fc;
  no_init = false;
  initRoute();
  System.out.println("Generic filter "+CPR+VERSION);
 
 }
 public  void destroy()
 {
  config = null;
 }
 
 public FilterConfig    getFilterConfig()
 {
  return config;
 }
 
 public void  setFilterConfig(String ignored)
 {
 }
 
 public void  setFilterConfig(FilterConfig fc)
 {
  if (no_init) 
  {
    no_init = false;
   this.config = fc;
   initRoute();
   System.out.println("Generic filter "+CPR+VERSION);
  }
 }
 
 
 public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,ServletException
 {
  // With no preprocessor configured, the filter only passes requests on.
  if (preprocessor == null) 
  {
   chain.doFilter(req,resp);
   return;
  }
  // When the session parameter is set, routing applies only to requests whose session holds an
  // attribute of that name.
  String session = config.getInitParameter(SESSION);

  if (session!=null)
  {
   HttpSession hs = ((HttpServletRequest)req).getSession();
   if (hs==null) 
   {
    chain.doFilter(req,resp);
    return;
   }
   if (hs.getAttribute(session)==null) 
   {
    chain.doFilter(req,resp);
    return;
   }
  }//if
  String inject   = (String)req.getAttribute(INJECT_CHAIN);
  String requestUri = ((HttpServletRequest)req).getRequestURI();
  
  // A request marked on an earlier pass skips the preprocessor.
  if (inject != null) chain.doFilter(req,resp);
               else   
  {
   // run the preprocessor first, then the requested resource unless the preprocessor asked to stop
   req.setAttribute(INJECT_CHAIN,"yes");
   req.setAttribute(ORIGINAL_URI,requestUri);
   RequestDispatcher rd = config.getServletContext().getRequestDispatcher(preprocessor);
   if (rd==null) 
   {
    throw new ServletException("could not get preprocessor "+preprocessor);
   }
   rd.include(req,resp);
   if (req.getAttribute(STOP_CHAIN) == null) config.getServletContext().getRequestDispatcher(requestUri.substring(((HttpServletRequest)req).getContextPath().length())).forward(req,resp);
  }
 } 
 
 public void initRoute()
 {
  // A missing parameter leaves preprocessor null, so doFilter passes every request through.
  preprocessor = config.getInitParameter(PREPROCESSOR);
  if (preprocessor == null) 
   {
    System.out.println("Generic filter: could not get initial parameter preprocessor");
    return;
   }
 }
 
}
