/*
 * Serves downloads for a RAP session: the handler reads the id, type and file request parameters,
 * fetches content through a manager looked up for localhost, and writes it to the response with
 * headers chosen per type. PDF and PostScript bytes come from downloadPDF or genericRemoteCall,
 * XML text from obterXml or genericRemoteCall, logs from dowloadLog, and other files from
 * downloadFile. The environment (ambiente) is read from the per-session ClientSession on each
 * request, while the user id is captured once at construction. When the manager is null, or the
 * type matches no branch, nothing is written.
 */
package br.com.ixdeno.cockpitrap.handler;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServiceHandler;

public class DownloaderHandler implements ServiceHandler {

	/**
	 * Set in the constructor and replaced by each successful lookup in service; a failed lookup
	 * keeps the previous value.
	 */
	private GerenciadorInterface manager;

	/**
	 * Taken from whichever session is current when the handler is built and passed to every later
	 * downloadPDF and genericRemoteCall; stays null if no user was logged in then.
	 */
	private String idUsuario;

	public DownloaderHandler() {
		try {
			idUsuario = null;
			// Checking getUser first lets a session with no logged-in user leave idUsuario null
			// instead of calling getId on null.
			if (ClientSession.getInstance().getUser() != null) {
				idUsuario = ClientSession.getInstance().getUser().getId();
			}
			manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {

		System.out.println("Ambiente: " + ClientSession.getInstance().getAmbiente());

		try {
			// The manager is fetched again on every request; if this throws, the reference from
			// the constructor or an earlier call is kept.
			manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (final Exception e1) {
			e1.printStackTrace();
		}

		// Output and parameters come from RWT's current request and response; only the
		// Content-Disposition header in the pdfdownload and xmldownload branches goes through the
		// response argument.
		final HttpServletResponse res = RWT.getResponse();

		// id is a document key for the pdf, ps and xml types but a file path for log, logdown,
		// down and downloadexcel; file is used only as the MIME subtype in down and downloadexcel.
		final String id = RWT.getRequest().getParameter("id");
		final String type = RWT.getRequest().getParameter("type");
		final String file = RWT.getRequest().getParameter("file");
		System.out.println("[NFe id]: " + id);
		System.out.println("[NFe type]: " + type);
		System.out.println("[NFe file]: " + file);

		byte[] pdfbytes = null;

		// pdf sends the bytes with no Content-Disposition, so the browser may show them inline;
		// pdfdownload adds an attachment disposition.
		if (type.equals("pdf")) {
			if (manager != null) {
				pdfbytes = manager.downloadPDF(id, ClientSession.getInstance().getAmbiente(), idUsuario);
				if (pdfbytes != null) {
					// The stream is taken before the headers are set; the headers still apply
					// because nothing is written until out.write.
					final ServletOutputStream out = res.getOutputStream();
					res.setStatus(HttpServletResponse.SC_OK);
					res.addHeader("content-type", "application/pdf");
					res.setContentType("application/pdf");
					res.setContentLength(pdfbytes.length);
					res.setCharacterEncoding("UTF-8");
					out.write(pdfbytes);
				} else {
					res.setStatus(HttpServletResponse.SC_OK);
					res.addHeader("content-type", "text/html");
					res.setCharacterEncoding("UTF-8");
					res.getWriter().println("<h1>" + "Problemas na criação do PDF" + "</h1>");
				}
			}
		} else if (type.equals("pdfdownload")) {
			if (manager != null) {
				pdfbytes = manager.downloadPDF(id, ClientSession.getInstance().getAmbiente(), idUsuario);
				if (pdfbytes != null) {
					final ServletOutputStream out = res.getOutputStream();
					res.setStatus(HttpServletResponse.SC_OK);
					res.addHeader("content-type", "application/pdf");
					res.setContentType("application/pdf");
					res.setContentLength(pdfbytes.length);

					// For example, id 123 gives attachment; filename="123.pdf".
					final String contentDisposition = "attachment; filename=\"" + id + ".pdf" + "\"";

					response.setHeader("Content-Disposition", contentDisposition);

					res.setStatus(HttpServletResponse.SC_OK);
					res.setCharacterEncoding("UTF-8");
					out.write(pdfbytes);
				} else {
					res.setStatus(HttpServletResponse.SC_OK);
					res.addHeader("content-type", "text/html");
					res.setCharacterEncoding("UTF-8");
					res.getWriter().println("<h1>" + "Problemas na criação do PDF" + "</h1>");
				}
			}
		} else if (type.equals("ps")) {
			if (manager != null) {
				final Hashtable<String, Object> params = new Hashtable<>();
				params.put("downloadps", id);
				// The string downloadps is the key both in the request table and in the result; a
				// null result or one without that key leaves the response empty.
				final Hashtable<String, Object> result = manager.genericRemoteCall(params, ClientSession.getInstance()
						.getAmbiente(), idUsuario);
				if (result != null) {
					if (result.containsKey("downloadps")) {
						pdfbytes = (byte[]) result.get("downloadps");
						if (pdfbytes != null) {
							final ServletOutputStream out = res.getOutputStream();
							res.setStatus(HttpServletResponse.SC_OK);
							res.addHeader("content-type", "application/ps;name=" + id + ".ps");
							res.addHeader("Content-Disposition", "filename=" + id + ".ps");
							res.setContentType("application/ps");
							res.setContentLength(pdfbytes.length);
							res.setCharacterEncoding("UTF-8");
							out.write(pdfbytes);
						} else {
							res.setStatus(HttpServletResponse.SC_OK);
							res.addHeader("content-type", "text/html");
							res.setCharacterEncoding("UTF-8");
							res.getWriter().println("<h1>" + "Problemas achando PS" + "</h1>");
						}
					}
				}
			}
		} else if (type.equals("xml")) {
			if (manager != null) {
				String xml = manager.obterXml(id, ClientSession.getInstance().getAmbiente());
				// Adds a default namespace to the bare NFe tag; String.replace changes every exact
				// occurrence, and a root tag that already has attributes does not match and is
				// left as is.
				xml = xml.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
				res.setStatus(HttpServletResponse.SC_OK);
				res.addHeader("content-type", "text/xml");
				res.setCharacterEncoding("UTF-8");
				res.getWriter().println(xml);
			}
		} else if (type.equals("xmldownload")) {
			if (manager != null) {
				String xml = manager.obterXml(id, ClientSession.getInstance().getAmbiente());
				xml = xml.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

				// The octet-stream type plus the attachment disposition makes the browser save the
				// XML as <id>.xml instead of rendering it.
				res.setContentType("application/octet-stream");

				final String contentDisposition = "attachment; filename=\"" + id + ".xml" + "\"";

				response.setHeader("Content-Disposition", contentDisposition);

				res.setStatus(HttpServletResponse.SC_OK);
				res.setCharacterEncoding("UTF-8");
				res.getWriter().println(xml);
			}
		} else if (type.equals("xmlcce")) {
			if (manager != null) {
				String xml;
				final Hashtable<String, Object> params = new Hashtable<>();
				params.put("xmlcce", id);
				// The xmlcce entry is read directly from the returned table; a missing key yields
				// null and the HTML message below.
				xml = (String) manager.genericRemoteCall(params, ClientSession.getInstance().getAmbiente(), idUsuario)
						.get("xmlcce");
				if (xml == null) {
					res.setStatus(HttpServletResponse.SC_OK);
					res.addHeader("content-type", "text/html");
					res.setCharacterEncoding("UTF-8");
					res.getWriter().println("<h1>" + "XML nao encontrado" + "</h1>");
				} else {
					xml = xml.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
					res.setStatus(HttpServletResponse.SC_OK);
					res.addHeader("content-type", "text/xml");
					res.setCharacterEncoding("UTF-8");
					res.getWriter().println(xml);
				}
			}
		} else if (type.equals("logdown")) {
			if (manager != null) {
				final Hashtable<String, String> props = new Hashtable<>();
				props.put("filepath", id);

				// id is treated as a path and only its last name component becomes the download
				// filename, so logs/app.log is offered as app.log.
				final File files = new File(id);
				final String log = manager.dowloadLog(files, props);
				res.setStatus(HttpServletResponse.SC_OK);
				res.addHeader("content-type", "application/octet-stream");
				res.setHeader("Content-Disposition", "attachment; filename=\"" + files.getName() + "\"");
				res.setCharacterEncoding("UTF-8");
				res.getWriter().println(log);
			}
		} else if (type.equals("log")) {
			if (manager != null) {
				final Hashtable<String, String> props = new Hashtable<>();
				props.put("filepath", id);
				final String log = manager.dowloadLog(new File(id), props);
				res.setStatus(HttpServletResponse.SC_OK);
				// Same text as logdown but with no attachment header, so it is shown inline.
				res.addHeader("content-type", "text");
				res.setCharacterEncoding("UTF-8");
				res.getWriter().println(log);
			}
		} else if (type.equals("down")) {
			if (manager != null) {

				final File filedown = new File(id);

				final byte[] filebytes = manager.downloadFile(filedown.getAbsolutePath(), filedown, null);

				final ServletOutputStream out = res.getOutputStream();
				res.setStatus(HttpServletResponse.SC_OK);
				// The file parameter becomes the MIME subtype, for example file=zip sends
				// application/zip.
				res.addHeader("content-type", "application/" + file);
				res.setContentType("application/" + file);
				res.setContentLength(filebytes.length);
				res.setCharacterEncoding("UTF-8");

				// In this branch only zip gets an attachment disposition; other subtypes are left
				// to the browser.
				if ("zip".equals(file)) {
					res.setHeader("Content-Disposition", "attachment; filename=\"" + filedown.getName() + "\"");
				}

				out.write(filebytes);
			}
		} else if (type.equals("downloadexcel")) {
			if (manager != null) {

				final File filedown = new File(id);

				final byte[] filebytes = manager.downloadFile(filedown.getAbsolutePath(), filedown, null);

				final ServletOutputStream out = res.getOutputStream();
				res.setStatus(HttpServletResponse.SC_OK);
				res.addHeader("content-type", "application/" + file);
				res.setContentType("application/" + file);
				res.setContentLength(filebytes.length);
				res.setCharacterEncoding("UTF-8");

				// Unlike down, this branch always sends the attachment disposition, whatever the
				// file value.
				res.setHeader("Content-Disposition", "attachment; filename=\"" + filedown.getName() + "\"");

				out.write(filebytes);
			}
		}
	}
}
