// Stand-in: builds the chapter zip the stub server hands out (and the layout of a .xtdm file): a folder named
// after the chapter id holding picture.xml (stubs/README.md) and the chapter's page files.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChapterZip {

	/** pages.get(n - 1) is page n of the chapter */
	public static byte[] build(Catalog.Chapter d, List<byte[]> pages) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry(d.id + "/"));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry(d.id + "/picture.xml"));
			zip.write(Catalog.pictureXml(d).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			for (int n = 1; n <= pages.size(); n++) {
				zip.putNextEntry(new ZipEntry(d.id + "/" + d.webName(n)));
				zip.write(pages.get(n - 1));
				zip.closeEntry();
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
