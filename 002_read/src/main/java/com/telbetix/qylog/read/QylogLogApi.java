/*
 * Serves GET requests at qylog/logs/search as JSON. It checks that the archive and filter query
 * parameters are both present, passes the filter to the reader configured for that archive, and
 * returns that reader's result stamped with the request URI.
 */
package com.telbetix.qylog.read;

import com.telbetix.qylog.pojo.QylogLogSearchResult;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("qylog/logs")
@Produces(value = {MediaType.APPLICATION_JSON})
@ApplicationScoped
public class QylogLogApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(QylogLogApi.class);

    @Path("search")
    @GET
    public Response search(@QueryParam("archive") String archive, @QueryParam("filter") String rsqlFilter, @Context UriInfo uriInfo) {
        LOGGER.info("START search for archive " + archive + " with rsqlFilter " + rsqlFilter);

        // An empty or absent parameter stops the request before any reader is looked up or built.
        if (StringUtils.isEmpty(archive)) throw new RuntimeException("Actually archive is required");

        if (StringUtils.isEmpty(rsqlFilter)) throw new RuntimeException("Actually rsqFilter is required");

        QylogLogSearchResult logSearchResult = QylogLogReaders.getLogReader(archive).search(rsqlFilter);

        // getRequestUri includes the query string, so the result records both the archive and the
        // filter that produced it.
        logSearchResult.setUri(uriInfo.getRequestUri().toString());

        Response response = Response.ok(logSearchResult).build();

        LOGGER.info("END search for archive");

        return response;
    }
}
