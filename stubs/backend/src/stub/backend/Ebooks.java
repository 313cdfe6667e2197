/*
 * Backend stand-in, e-books: the e-book catalogue (getEpubList) and the books' files, from
 * data/ebooks.json. A free book, or a paid one the user owns (Catalog.owns: a settled order), is
 * listed with flag "1"; any other paid book with flag "0". Each book's file is a small EPUB built
 * here from its data: mimetype, META-INF/container.xml and under OEBPS/ the package document, the
 * NCX table of contents (chapters with their sections nested) and one XHTML file per chapter. Each
 * contents entry has the anchor toc_marker-N, N its place in the flattened contents from 1. A book
 * with a "cover" (the file name under .../ebookImg/) has it served as a placeholder picture.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class Ebooks {
	public static final String FILES = "http://www.bookstore.example/mapp/vendor/ebooks/";
	/** The books on sale; a book taken out of this list is no longer served. */
	public final JsonArray books = Backend.data("ebooks.json").getAsJsonArray();
	private final Catalog catalog;

	Ebooks(Backend backend) {
		catalog = backend.catalog;
		backend.route("getEpubList", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return list(call.param("userId"), call.param("categoryName"), call.param("moduleName"));
			}
		});
		for (JsonElement book : books) {
			if (book.getAsJsonObject().has("cover")) {
				backend.picture(book.getAsJsonObject().get("cover").getAsString(), 0x27ae60);
			}
			final String file = book.getAsJsonObject().get("file").getAsString();
			backend.route(file, new Backend.Route() {
				@Override
				public MockResponse answer(Backend.Call call) throws IOException {
					JsonObject book = byFile(file);
					if (book == null) {
						return new MockResponse().setResponseCode(404).setBody("No such book: " + file);
					}
					return new MockResponse().setHeader("Content-Type", "application/epub+zip").setBody(new Buffer().write(epub(book)));
				}
			});
		}
	}

	private MockResponse list(String userId, String category, String module) {
		JsonArray shown = new JsonArray();
		for (JsonElement element : books) {
			JsonObject book = element.getAsJsonObject();
			if (!book.get("categoryName").getAsString().equals(category) || !book.get("moduleName").getAsString().equals(module)) {
				continue;
			}
			String id = book.get("productId").getAsString();
			JsonObject row = new JsonObject();
			for (String name : new String[] {"productId", "productTitle", "productDescription", "productPrice", "productExpiry"}) {
				row.add(name, book.get(name));
			}
			row.addProperty("productEpubURL", FILES + book.get("file").getAsString());
			row.addProperty("flag", book.get("free").getAsBoolean() || catalog.owns(userId, id) ? "1" : "0");
			shown.add(row);
		}
		return Backend.json(Catalog.envelope(shown));
	}

	private JsonObject byFile(String file) {
		for (JsonElement book : books) {
			if (book.getAsJsonObject().get("file").getAsString().equals(file)) {
				return book.getAsJsonObject();
			}
		}
		return null;
	}

	/** The book as an EPUB 2 file. */
	static byte[] epub(JsonObject book) throws IOException {
		String title = escape(book.get("productTitle").getAsString());
		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		StringBuilder navMap = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
		ZipEntry first = new ZipEntry("mimetype");
		first.setMethod(ZipEntry.STORED);
		first.setSize(mimetype.length);
		CRC32 crc = new CRC32();
		crc.update(mimetype);
		first.setCrc(crc.getValue());
		zip.putNextEntry(first);
		zip.write(mimetype);
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		int marker = 0;
		JsonArray chapters = book.getAsJsonArray("chapters");
		for (int c = 1; c <= chapters.size(); c++) {
			JsonObject chapter = chapters.get(c - 1).getAsJsonObject();
			String href = "chapter" + c + ".xhtml";
			StringBuilder body = new StringBuilder();
			marker++;
			body.append("<h1 id=\"toc_marker-").append(marker).append("\">").append(escape(chapter.get("title").getAsString())).append("</h1>")
					.append("<p>").append(escape(chapter.get("text").getAsString())).append("</p>");
			navMap.append(navPoint(marker, chapter.get("title").getAsString(), href)).append(chapter.has("sections") ? "" : "</navPoint>");
			if (chapter.has("sections")) {
				for (JsonElement element : chapter.getAsJsonArray("sections")) {
					JsonObject section = element.getAsJsonObject();
					marker++;
					body.append("<h2 id=\"toc_marker-").append(marker).append("\">").append(escape(section.get("title").getAsString())).append("</h2>")
							.append("<p>").append(escape(section.get("text").getAsString())).append("</p>");
					navMap.append(navPoint(marker, section.get("title").getAsString(), href)).append("</navPoint>");
				}
				navMap.append("</navPoint>");
			}
			put(zip, "OEBPS/" + href, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
					+ escape(chapter.get("title").getAsString()) + "</title></head><body>" + body + "</body></html>");
			manifest.append("<item id=\"chapter").append(c).append("\" href=\"").append(href).append("\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"chapter").append(c).append("\"/>");
		}
		String id = "urn:example:ebook:" + book.get("productId").getAsString();
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:identifier id=\"bookid\">" + id
				+ "</dc:identifier><dc:language>en</dc:language></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
				+ "<head><meta name=\"dtb:uid\" content=\"" + id + "\"/></head><docTitle><text>" + title + "</text></docTitle><navMap>" + navMap
				+ "</navMap></ncx>");
		zip.close();
		return bytes.toByteArray();
	}

	/** An open navPoint; the caller closes it after its children. */
	private static String navPoint(int marker, String title, String href) {
		return "<navPoint id=\"nav" + marker + "\" playOrder=\"" + marker + "\"><navLabel><text>" + escape(title) + "</text></navLabel>"
				+ "<content src=\"" + href + "#toc_marker-" + marker + "\"/>";
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
