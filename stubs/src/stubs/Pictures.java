// Stand-in: plain pictures for the stub server (comic pages, logos, banners, icons), drawn with java.awt.image
// (headless, no fonts: numbers are drawn as seven-segment digits) and encoded as PNG or JPEG with ImageIO.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Pictures {

	/**
	 * a comic page (JPEG): frames in the comic's colour with a screen-tone grain, the chapter id and the page
	 * number drawn as digits
	 */
	public static byte[] page(int briefId, int detailId, int pageNo) {
		BufferedImage img = new BufferedImage(480, 720, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 480, 720);
		Color c = color(briefId);
		g.setColor(c);
		// three panels
		g.fillRect(20, 20, 440, 200);
		g.fillRect(20, 240, 210, 220);
		g.fillRect(250, 240, 210, 220);
		g.setColor(c.darker());
		g.fillRect(20, 480, 440, 220);
		// grain, so that a page weighs some tens of KB like a real one
		java.util.Random r = new java.util.Random(detailId * 10L + pageNo);
		for (int y = 0; y < 720; y++) {
			for (int x = 0; x < 480; x++) {
				int v = r.nextInt(16) - 8, rgb = img.getRGB(x, y);
				int cr = clamp(((rgb >> 16) & 255) + v), cg = clamp(((rgb >> 8) & 255) + v), cb = clamp((rgb & 255) + v);
				img.setRGB(x, y, (cr << 16) | (cg << 8) | cb);
			}
		}
		g.setColor(Color.WHITE);
		digits(g, "" + detailId, 40, 60, 12);
		digits(g, "" + pageNo, 60, 520, 20);
		g.dispose();
		return encode(img, "jpg");
	}

	/** a comic's logo (cover): its colour and its id */
	public static byte[] logo(int briefId) {
		BufferedImage img = new BufferedImage(150, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color(briefId));
		g.fillRect(0, 0, 150, 200);
		g.setColor(Color.WHITE);
		digits(g, "" + briefId, 20, 60, 8);
		g.dispose();
		return encode(img, "png");
	}

	/** any other picture the app asks for (banners, icons, game pictures): a plain block coloured by its path */
	public static byte[] plain(String path) {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color(path.hashCode()));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillRect(20, 20, 280, 8);
		g.dispose();
		String lower = path.toLowerCase();
		return encode(img, lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : "png");
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	static Color color(int seed) {
		return Color.getHSBColor((Math.abs(seed * 37) % 360) / 360f, 0.6f, 0.75f);
	}

	static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// segments a..g of the digits 0..9
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** draws the digits of s at x,y; u is the unit (a digit is 4u wide, 7u high) */
	static void digits(Graphics2D g, String s, int x, int y, int u) {
		for (char ch : s.toCharArray()) {
			int m = SEGMENTS[ch - '0'];
			if ((m & 1) != 0) g.fillRect(x, y, 4 * u, u); // a
			if ((m & 2) != 0) g.fillRect(x + 3 * u, y, u, 4 * u); // b
			if ((m & 4) != 0) g.fillRect(x + 3 * u, y + 3 * u, u, 4 * u); // c
			if ((m & 8) != 0) g.fillRect(x, y + 6 * u, 4 * u, u); // d
			if ((m & 16) != 0) g.fillRect(x, y + 3 * u, u, 4 * u); // e
			if ((m & 32) != 0) g.fillRect(x, y, u, 4 * u); // f
			if ((m & 64) != 0) g.fillRect(x, y + 3 * u, 4 * u, u); // g
			x += 5 * u;
		}
	}
}
