/*
 * Prints one string on a single A4 portrait page of the default print service. The constructor
 * looks up that service, and only when one exists does initPrinter set up the paper, margins and
 * fonts. PrintText stores the text, wraps this object in a one-page Book and runs a PrinterJob.
 * The job then calls back into print, which draws the text through alignText.
 */
package com.soldenix.cdolib.ext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;

public class  Printer  implements  Printable
{
  private PrintService service = null;
  private DocFlavor flavor = null;
  HashPrintRequestAttributeSet pras = null;
  HashDocAttributeSet das = null;
  Paper paper = null;
  int paperWidth = 0;/**纸张宽度*/
  int paperHeight = 0;/**纸张高度*/
  int xStart = 0;/**标示纸张可打印区域的左上角的x坐标，单位也是1/72英寸*/
  int yStart = 0;/**标示纸张可打印区域的左上角的y坐标，单位也是1/72英寸*/
  int xWidth = 0;/**标示纸张可打印区域的宽度，单位也是1/72英寸*/
  int yHeight = 0;/**标示纸张可打印区域的高度，单位也是1/72英寸*/
  Font fontTitle = null;
  Font fontContent = null;
  int nCellSize = 0;/**单元格高度*/
  private String printStr = null;

  /**
   * If no default service exists, initPrinter is skipped and paper stays null, so PrintText later
   * returns without printing.
   */
  public Printer()//初始化
  {
    this.service = PrintServiceLookup.lookupDefaultPrintService();
    if (this.service == null)
    {
      System.out.println("没有找到打印机");
    }
    else
    {
      initPrinter();
    }
  }

  public void initPrinter()//初始化服务
  {
    this.flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;//创建打印格式
    // An unsupported flavor is only reported; setup continues anyway.
    if (!this.service.isDocFlavorSupported(this.flavor))
    {
      System.out.println("打印机不支持指定的格式");
    }
    pras = new HashPrintRequestAttributeSet();
    das = new HashDocAttributeSet();
    paper = new Paper();//设置打印纸张
    paperWidth = 595; paperHeight = 842;/**A4纸尺寸为595*842*/
    xStart = 36;
    yStart = 36;/**设置纸张可打印区域的左上角的坐标*/
    // With 36-point margins on every side, the printable area is 595-72 = 523 wide and 842-72 =
    // 770 high.
    xWidth = paperWidth - 2 * xStart;
    yHeight = paperHeight - 2 * yStart;
    paper.setSize(this.paperWidth, this.paperHeight);
    paper.setImageableArea(xStart, yStart, xWidth, yHeight);
    this.fontTitle = new Font("宋体", 1, 12);
    this.fontContent = new Font("Dialog", 0, 5);
    this.nCellSize = 10;//各单元格的高度
  }

  public int print(Graphics g, PageFormat pf, int page)
  {
    Graphics2D g2 = (Graphics2D)g;
    // The job asks for pages starting at index 0; returning NO_SUCH_PAGE from index 1 on limits
    // the output to one page.
    if(page >= 1){//标识打印完毕，成功打印1页
      return Printable.NO_SUCH_PAGE;
    }
    g2.setColor(Color.black);
    g2.setFont(this.fontTitle);//标题字体
    pf.setPaper(this.paper);
    // After this translation, (0,0) is the top-left corner of the printable area, so later
    // coordinates are relative to the margins.
    g2.translate(pf.getImageableX(), pf.getImageableY());//设置从距离x,y处打印
    pf.setOrientation(PageFormat.PORTRAIT);
    int fontHeight = g2.getFontMetrics().getHeight();//获取字体高度
    // The font height is used as the baseline y, so the first line sits inside the area instead of
    // above it; mode 1 falls through to left alignment.
    alignText(this.printStr,  g2, fontHeight, 0, this.xWidth, 1);//左对齐打印文本
    return PAGE_EXISTS;
  }

  // mode: 0 居中，2 右对齐，其他左对齐
  private void alignText(String s , Graphics pg , int y , int start , int end ,
                         int mode) {
    pg . getFont ();
    FontMetrics fm = pg . getFontMetrics ();
    int wString = fm . stringWidth (s);
    int x = start;
    // The text is shifted only when it is narrower than the span, otherwise it starts at start;
    // e.g. width 100 in 0..523 centred gives x = (523-100)/2 = 211.
    switch (mode) {
      case 0 : if (end - start - wString >0)
        x += ( end - start - wString )/2;
        break;
      case 2 : if (end - start - wString >0)
        x += ( end - start - wString );
        break;
    }

    pg . drawString (s , x , y);
  }

  public void PrintText(String sInfo)
  {
    // A null paper means no default printer was found at construction.
    if(sInfo == null || this.paper == null)
      return;
    this.printStr = sInfo;
    Book book = new Book();
    PageFormat pf = new PageFormat();
    pf.setOrientation(PageFormat.PORTRAIT);
    pf.setPaper(this.paper);
    // This object is the Book's only Printable, so the job calls print with page 0 and this
    // PageFormat.
    book.append(this, pf);

    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPageable(book);

    try {
      job.print();
    }
    catch (PrinterException e) {
      e.printStackTrace();
    }
  }


  public static void main(String[]  args)
  {
    Printer er = new Printer();
    er.PrintText("hello world");
  }
}
