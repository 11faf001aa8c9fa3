/*
 * Serves an image verification code: each request picks random characters from the digits and the
 * uppercase letters, draws them in random colours on a bordered JPEG, sets a cookie holding
 * MD5.md5_hex of the code, and streams the image. init fills in default size, font and count
 * values and the 36-character set, then overrides them from the init parameters width, height,
 * fontsize, codecount and cookiename. Every request reads these fields and shares one
 * SecureRandom.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.security.MD5;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityCodeServlet extends HttpServlet {

	/**
	 * @SerialVersionUID -9173347455116305574L
	 */
	private static final long serialVersionUID = -9173347455116305574L;

	private Random random = new SecureRandom();
	private int width; //定义图片的width
	private int height; //定义图片的height
	private int fontSize; //定义图片上显示验证码的字体大小
	private int codeCount; //定义图片上显示验证码的个数
	private String strCookieName; //Cookie名称
	//验证码字符集
	private char[] chsCodeList;

	@Override
	public void init(ServletConfig config) {
		try {
			super.init(config);
		} catch (ServletException e) {
			// This override declares no checked exceptions, so the ServletException from the
			// parent init has to be wrapped.
			throw new RuntimeException(e);
		}
		width = 160;
		height = 60;
		fontSize = 12;
		codeCount = 4;
		// Indices 0 to 9 hold '0' to '9' and 10 to 35 hold 'A' to 'Z', so index 12 is 'C'.
		chsCodeList = new char[36];
		for (int i = 0; i < 10; i++)
		{
			chsCodeList[i] = (char) ('0' + i);
		}
		for (int i = 0; i < 26; i++)
		{
			chsCodeList[10 + i] = (char) ('A' + i);
		}
		String strWidth = config.getInitParameter("width");
		String strHeight = config.getInitParameter("height");
		String strFontSize = config.getInitParameter("fontsize");
		String strCodeCount = config.getInitParameter("codecount");
		strCookieName = config.getInitParameter("cookiename");
		// Only a missing parameter falls back to the default; an empty value is kept as given.
		if (strCookieName == null)
			strCookieName = "SecurityCode";
		// The values are parsed in order, and the first bad number ends parsing: if height is "x",
		// width is still applied, but height, fontSize and codeCount keep their defaults.
		try {
			if (strWidth != null && strWidth.length() != 0)
				width = Integer.parseInt(strWidth);
			if (strHeight != null && strHeight.length() != 0)
				height = Integer.parseInt(strHeight);
			if (strFontSize != null && strFontSize.length() != 0)
				fontSize = Integer.parseInt(strFontSize);
			if (strCodeCount != null && strCodeCount.length() != 0)
				codeCount = Integer.parseInt(strCodeCount);
		} catch (NumberFormatException e) {
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is treated as POST, so both produce a new code and cookie.
		doPost(request, response);
	}

	private String getRandomCode() {
		StringBuilder strbRandomCode = new StringBuilder();
		int nIndex;
		// Each character is drawn independently from all 36, so the default of 4 gives 36^4 =
		// 1,679,616 possible codes.
		for (int i = 0; i < codeCount; i++) {
			//取随机字符索引
			nIndex = random.nextInt(chsCodeList.length);
			char ch = chsCodeList[nIndex];
			strbRandomCode.append(ch);
		}
		return strbRandomCode.toString();
	}

	private BufferedImage drawImage(String strRandomCode) {
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = buffImg.createGraphics();
		// Calls each of the methods that draws shapes to the graphics context.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		Font font = new Font(null, Font.PLAIN, fontSize);
		g.setFont(font);
		g.setColor(Color.BLACK);
		//绘制边框
		g.drawRect(0, 0, width - 1, height - 1);

		int red = 0, green = 0, blue = 0;
		FontMetrics fontMetrics = g.getFontMetrics(font);
		int nFontWidth = fontMetrics.charWidth('A');
		// Ascent plus leading minus descent is the height used to centre the text baseline
		// vertically.
		int nFontHeight = fontMetrics.getAscent() + fontMetrics.getLeading() - fontMetrics.getDescent();
		int nCodeCount = strRandomCode.length();
		// 将认证码显示到图象中
		//起始坐标
		int x = (width - nFontWidth * nCodeCount - (nCodeCount - 1) * 2) / 2;
		// The code is centred horizontally with a 2-pixel gap between characters: if 'A' is 7
		// pixels wide, 4 characters in a width of 160 start at x = (160 - 28 - 6) / 2 = 63.
		int y = height - 1 - (height - nFontHeight) / 2;

		for (int i = 0; i < strRandomCode.length(); i++) {
			//颜色分量
			red = random.nextInt(255);
			green = random.nextInt(255);
			blue = random.nextInt(255);
			// Each character gets its own colour, with every component drawn from 0 to 254.
			g.setColor(new Color(red, green, blue));
			//显示验证码
			String strCodeItem = "" + strRandomCode.charAt(i);
			// Character i is drawn at x + (nFontWidth + 2) * i, so with a width of 7, the second
			// one sits at 72.
			g.drawString(strCodeItem, x + (nFontWidth + 2) * i, y);
		}
		return buffImg;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String strRandomCode = getRandomCode();

		BufferedImage img = drawImage(strRandomCode);

		// The cookie carries the hash rather than the code, so a checker must hash the user's
		// input the same way and compare the results.
		Cookie cookie = new Cookie(strCookieName, MD5.md5_hex(strRandomCode));
		response.addCookie(cookie);

		// These headers ask clients not to cache, so each load fetches a fresh image and cookie.
		response.setHeader("Paragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("image/jpeg");

		ServletOutputStream responseOutputStream = response.getOutputStream();
		try {
			// TYPE_INT_RGB has no alpha channel, which suits the JPEG writer.
			ImageIO.write(img, "jpeg", responseOutputStream);
			responseOutputStream.flush();
		} finally {
			// The stream is closed even if encoding or flushing fails.
			responseOutputStream.close();
		}

	}

}
