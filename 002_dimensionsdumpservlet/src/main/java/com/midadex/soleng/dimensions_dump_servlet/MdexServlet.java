/*
 * Resolves the MDEX host and port for subclasses at servlet init, starting from localhost and
 * 18030. An environment properties file from the servlet context is applied first, then the
 * servlet init parameters, so init parameters win. Each source may give either a single host:port
 * value, which takes precedence within that source, or separate host and port values. Blank values
 * leave the current setting untouched.
 */
package com.midadex.soleng.dimensions_dump_servlet;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.StringUtils;

public class MdexServlet extends HttpServlet
{
        public static final String DEFAULT_ENVIRONMENT_PROPERTIES_RESOURCE_PATH = "/WEB-INF/environment.properties";
        /**
         * Protected so subclasses such as DimensionsServlet read them directly after init.
         */
        protected String host = "localhost";
        protected int port = 18030;

        public void init() throws ServletException
        {
                /* load the instance specific environment properties from the servlet context */
                try
                {
                        Properties env = new Properties();
                        // The environmentPropertiesResourcePath init parameter can change the
                        // resource path. A missing resource yields null, which skips the file step
                        // and keeps the current values.
                        InputStream in = getServletContext().getResourceAsStream(getEnvironmentPropertiesResourcePath());
                        if (null != in)
                        {
                                try
                                {
                                        env.load(in);
                                }
                                finally
                                {
                                        // Closed in finally so the stream is released even when
                                        // load fails.
                                        in.close();
                                }
                                String mdex = env.getProperty("mdex");
                                if (StringUtils.isNotBlank(mdex))
                                {
                                        // A full mdex entry in the file wins over mdex.host and
                                        // mdex.port; init parameters below still override it.
                                        setMdex(mdex);
                                }
                                else
                                {
                                        setHostIfNotBlank(env.getProperty("mdex.host"));
                                        setPortIfNotBlank(env.getProperty("mdex.port"));
                                }
                        }
                }
                catch (Exception e)
                {
                        // Any failure in the file step, including a malformed port or mdex value,
                        // is wrapped in a ServletException, so init fails.
                        throw new ServletException("Error applying environment properties", e);
                }

                /* overwrite port and host from servlet config */
                if(StringUtils.isNotBlank(getInitParameter("mdex")))
                {
                        // This step runs outside the try, so a bad port or mdex value here escapes
                        // as a NumberFormatException or IllegalArgumentException rather than a
                        // ServletException.
                        setMdex(getInitParameter("mdex"));
                }
                else
                {
                        setHostIfNotBlank(getInitParameter("mdexhost"));
                        setPortIfNotBlank(getInitParameter("mdexport"));
                }
        }

        /**
         * Returns whether a value was applied; the callers shown here ignore the result.
         */
        protected boolean setPortIfNotBlank(String initParameter)
        {
                if (StringUtils.isNotBlank(initParameter))
                {
                        setPort(initParameter);
                        return true;
                }
                return false;
        }

        protected boolean setHostIfNotBlank(String initParameter)
        {
                if (StringUtils.isNotBlank(initParameter))
                {
                        host = initParameter;
                        return true;
                }
                return false;
        }

        protected String getEnvironmentPropertiesResourcePath()
        {
                String environmentPropertiesResourcePath = getInitParameter("environmentPropertiesResourcePath");
                if (StringUtils.isNotBlank(environmentPropertiesResourcePath))
                {
                        return environmentPropertiesResourcePath;
                }
                return DEFAULT_ENVIRONMENT_PROPERTIES_RESOURCE_PATH;
        }

        /**
         * Expects exactly host:port. "box:9000" sets both values. ":9000" splits into an empty
         * host and "9000", so only the port changes. "box:" splits into one part, because
         * String.split drops trailing empty strings, so it throws, as do "box" and "a:b:c".
         */
        public void setMdex(String mdex)
        {
                String[] split = mdex.split(":");
                if(2 == split.length)
                {
                        setHostIfNotBlank(split[0]);
                        setPortIfNotBlank(split[1]);
                }
                else
                {
                        throw new IllegalArgumentException("Invalid mdex specification (should be host:port): " + mdex);
                }
                               
        }

        public void setPort(String portString)
        {
                // Throws NumberFormatException for text that is not an int, such as "18030x".
                this.port = Integer.parseInt(portString);
        }
}
