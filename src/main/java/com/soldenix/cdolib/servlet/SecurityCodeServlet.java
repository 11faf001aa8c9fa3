/*
 * Serves a captcha image. init sets the size, font size, code length and cookie name from defaults
 * or init parameters. On each GET or POST it picks a random code from digits and capital letters
 * and draws it in random colours on a white, bordered image. It sends the result back as an
 * uncached JPEG. The code itself never leaves the server as text: only the MD5.encode result of it
 * is set in a cookie, for a later request to compare against.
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

/**
 *
 *  生成安全码图片的Servlet
 *
 *  类名：com.soldenix.cdolib.servlet.SecurityCodeServlet
 *
 */
public class SecurityCodeServlet extends HttpServlet {
    
    //********************************************************************
    // 常量定义
    //********************************************************************
    
    private static final long serialVersionUID = -9173347455116305574L;
    
    //********************************************************************
    // 变量定义
    //********************************************************************
    
    private Random random = new SecureRandom();	//Random
    /**
     * Set in init: default 160 by 60 pixels, font size 12, four characters and the cookie name
     * "SecurityCode". Each can be replaced by an init parameter.
     */
    private int width;						//图片宽度
    private int height; 					//图片高度
    private int fontSize;					//字体大小
    private int codeCount;					//验证码字符个数
    private String strCookieName;			//Cookie名称
    private char[] chsCodeList;				//安全码组成
    
    //********************************************************************
    // 公开函数
    //********************************************************************
    
    //--初始化------------------------------------------------------------
    public void init(ServletConfig config){
        try {
            super.init(config);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
        width = 160;
        height = 60;
        fontSize = 12;
        codeCount = 4;
        // Holds 36 entries: '0'-'9' at indexes 0-9 and 'A'-'Z' at indexes 10-35. getRandomCode
        // relies on this length.
        chsCodeList= new char[36] ;
        
        //assign code item
        for(int i=0;i<10;i++) {
            chsCodeList[i] = (char) ('0'+i);
        }//end:for(...)
        for(int i=0;i<26;i++) {
            chsCodeList[10+i] = (char) ('A'+i);
        }//end:for(...)
        
        String strWidth = config.getInitParameter("width");
        String strHeight = config.getInitParameter("height");
        String strFontSize = config.getInitParameter("fontsize");
        String strCodeCount = config.getInitParameter("codecount");
        strCookieName = config.getInitParameter("cookiename");
        // Only a missing parameter falls back to the default name; an empty value is kept as it
        // is.
        if(strCookieName == null) {
            strCookieName = "SecurityCode";
        }
        // All the parses share one try, so the first bad number stops the rest. For example, width
        // "abc" leaves width, height, font size and count all at their defaults, while a bad font
        // size keeps the width and height already parsed.
        try {
            if(strWidth != null && strWidth.length() != 0) {
                width = Integer.parseInt(strWidth);
            }
            if(strHeight != null && strHeight.length() != 0) {
                height = Integer.parseInt(strHeight);
            }
            if(strFontSize != null && strFontSize.length() != 0) {
                fontSize = Integer.parseInt(strFontSize);
            }
            if(strCodeCount != null && strCodeCount.length() != 0) {
                codeCount = Integer.parseInt(strCodeCount);
            }
        } catch (NumberFormatException e) {
        }
    }//end:init(ServletConfig)
    
    //--处理GET方式的请求-------------------------------------------------
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //生成验证码
        doPost(request, response);
    }//end:doGet(HttpServletRequest,HttpServletResponse)
    
    //--产生验证码--------------------------------------------------------
    private String getRandomCode(){
        StringBuilder strbRandomCode = new StringBuilder();
        for(int i = 0; i < codeCount; i++) {
            // nextInt(36) returns 0..35, so every index lands in chsCodeList and each of the 36
            // characters can be picked.
            int nIndex = random.nextInt(36);
            char ch = chsCodeList[nIndex];
            strbRandomCode.append(ch);
        }//end:for(int i=0;i<codeCount;i++)
        return strbRandomCode.toString();
    }//end:getRandomCode()
    
    //--画验证码--------------------------------------------------------
    private BufferedImage drawImage(String strRandomCode) {
        BufferedImage buffImg = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = buffImg.createGraphics();
        
        //设置图片背景颜色
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        
        //设置图片边框字体
        Font font = new Font(null, Font.PLAIN, fontSize);
        g.setFont(font);
        g.setColor(Color.BLACK);
        // The border is drawn at width - 1 and height - 1 so that its right and bottom edges stay
        // inside the image.
        g.drawRect(0, 0, width - 1, height - 1);
        
        //显示验证字符
        int red = 0, green = 0, blue = 0;
        FontMetrics fontMetrics = g.getFontMetrics(font);
        int nFontWidth = fontMetrics.charWidth('A');
        int nFontHeight = fontMetrics.getAscent() + fontMetrics.getLeading() - fontMetrics.getDescent();
        int nCodeCount = strRandomCode.length();
        // Centres the row, assuming every glyph is as wide as 'A' and a 2-pixel gap follows each
        // one. With the 160-pixel default, four characters and a charWidth of 7, x = (160 - 28 -
        // 6) / 2 = 63.
        int x = (width - nFontWidth * nCodeCount - (nCodeCount - 1) * 2) / 2;
        // This gives the baseline, placed so the text sits near the vertical middle of the image.
        int y = height - 1 - (height - nFontHeight) / 2;
        for(int i = 0; i < strRandomCode.length(); i++) {
            // Each character gets its own colour, with each channel drawn from 0..254.
            red = random.nextInt(255);
            green = random.nextInt(255);
            blue = random.nextInt(255);
            g.setColor(new Color(red, green, blue));
            String strCodeItem = "" + strRandomCode.charAt(i);
            g.drawString(strCodeItem, x + (nFontWidth + 2) * i, y);
        }//end:for(int i=0;i<strRandomCode.length();i++)
        
        return buffImg;
    }//end:drawImage(String)
    
    //--处理POST方式的请求------------------------------------------------
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //生成验证码
        String strRandomCode = getRandomCode();
        BufferedImage img = drawImage(strRandomCode);
        
        //把验证码的MD5存入Cookie
        Cookie cookie = new Cookie(strCookieName, MD5.encode(strRandomCode));
        response.addCookie(cookie);

        //输出验证码的图像
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");
        ServletOutputStream sos = response.getOutputStream();
        try
        {
            ImageIO.write(img, "jpeg", sos);
            sos.flush();
        }
        finally
        {
            // The stream is closed even if ImageIO.write fails, so no half-written response is
            // left open.
            sos.close();
        }
    }//end:doPost(HttpServletRequest,HttpServletResponse)
}//end:class SecurityCodeServlet
