/*
 * Serves dimension XML over HTTP, using the host and port that MdexServlet resolves at init.
 * Without a dimensionId parameter it lists every dimension as a bare element with name and id.
 * With one, it finds the matching dimension and returns it fully populated with its values,
 * ancestors and properties.
 */
package com.midadex.soleng.dimensions_dump_servlet;

import com.midadex.navigation.DimVal;
import com.midadex.navigation.ENEQueryException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DimensionsServlet extends MdexServlet
{
        /**
         * GET and POST behave identically, since both end in doPost.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
        {
                doPost(req, resp);
        }

        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
        {
                try
                {
                        // Set before the body is written; the response stream is taken only at the
                        // end, after every query has succeeded.
                        resp.setContentType("text/xml");
                        // A new DimensionUtils per request, built from the fields set in init, so
                        // concurrent requests share no query state.
                        DimensionUtils dimensionUtils = new DimensionUtils(host, port);
                        String dimensionIdString = req.getParameter("dimensionId");
                        Element root = null;
                        if(!StringUtils.isBlank(dimensionIdString))
                        {
                                //dump just a particular dimension
                                long dimensionId = Long.parseLong(dimensionIdString);
                                DimVal dimensionDimVal = null;
                                // Matches on getId of the values from getAllDimensions, the same
                                // id the listing branch writes into each id attribute, so an id
                                // copied from the listing finds its dimension here.
                                for (DimVal dimVal : dimensionUtils.getAllDimensions())
                                {
                                        if (dimVal.getId() == dimensionId)
                                        {
                                                dimensionDimVal = dimVal;
                                                break;
                                        }
                                }
                                // No match answers 404 and writes no XML.
                                if (null == dimensionDimVal)
                                {
                                        resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No dimension with id " + dimensionId);
                                        return;
                                }
                                root = dimensionUtils.buildDimensionElement(dimensionDimVal, true);
                        }
                        else
                        {
                                root = new Element(DimensionUtils.DIMENSIONS_EL);
                                for (DimVal dimensionDimVal : dimensionUtils.getAllDimensions())
                                {
                                        // Passing false keeps the listing to the single
                                        // getAllDimensions query instead of one extra query per
                                        // dimension.
                                        Element dimensionElement = dimensionUtils.buildDimensionElement(dimensionDimVal, false);
                                        root.addContent(dimensionElement);
                                }
                        }
                        new XMLOutputter(Format.getPrettyFormat()).output(new Document().addContent(root), resp
                            .getOutputStream());
                        return;
                }
                catch (NumberFormatException e)
                {
                        // Reached when dimensionId is not a valid long, such as "abc" or "12x";
                        // the response is 400 and echoes the raw parameter.
                        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid dimensionId: " + req.getParameter("dimensionId"));
                }
                catch (ENEQueryException e)
                {
                        // Query failures surface as a ServletException, leaving the response
                        // status to the container.
                        throw new ServletException(e);
                }
        }
}
