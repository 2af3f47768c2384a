/*
 * Loads a local report environment and prints its connection and table-data names. It then serves
 * one Jetty servlet that answers each GET with the servlet URL, a reportlet link and a localized
 * text, all built by RepositoryDeal from that request.
 */
package com.fr.example;

import com.fr.env.LocalEnv;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralContext;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The host's part, as an example: arguments PORT ENV_FOLDER.
 */
public class ReportServerExample {
    public static void main(String[] args) throws Exception {
        // The provider is set before getInstance so the manager is read from the ENV_FOLDER given;
        // with no user, every connection is visible, as PrivilegeTest shows.
        GeneralContext.setEnvProvider(new LocalEnv(args[1], null));
        DatasourceManager manager = DatasourceManager.getInstance();
        for (Iterator it = manager.getConnectionNameIterator(); it.hasNext(); ) {
            System.out.println("connection: " + it.next());
        }
        for (Iterator it = manager.getTableDataNameIterator(); it.hasNext(); ) {
            System.out.println("table data: " + it.next());
        }

        // Context /WebReport plus servlet /ReportServer make the servlet URL
        // /WebReport/ReportServer; join blocks until the server stops.
        Server server = new Server(Integer.parseInt(args[0]));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/WebReport");
        context.addServlet(ReportServlet.class, "/ReportServer");
        server.setHandler(context);
        server.start();
        server.join();
    }

    public static class ReportServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // Each request gets a new session built from its parameters.
            RepositoryDeal deal = new RepositoryDeal(req, new SessionIDInfor(req.getParameterMap()));
            resp.setContentType("text/plain; charset=UTF-8");
            resp.getWriter().println(deal.getServletURL());
            resp.getWriter().println(deal.checkoutObject(req.getParameter("reportlet"), "reportlet"));
            resp.getWriter().println(deal.i18n(req.getParameter("text")));
        }
    }
}
