/*
 * Holds the colour, thickness and length of a report line and converts it to and from a dom4j LINE
 * element with Color, Thickness and Length attributes.
 */
package com.report;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportLine extends ReportRenderElement {

    private String color = "#FFFFFF";
    private int thickness = 1;
    private int length = 90;

    public static final String NODENAME = "LINE";
    
    public ReportLine() {
        super();
    }
    
    /**
     * A null node, or any missing or empty attribute, keeps the field defaults. A non-numeric
     * Thickness or Length makes Integer.parseInt throw NumberFormatException.
     */
    public ReportLine(Node lineNode) {
        super();
        if(lineNode==null)
            return;
        String newColor = lineNode.valueOf("@Color");
        if(newColor!=null && !newColor.isEmpty())
            color = newColor;
        String newThickness = lineNode.valueOf("@Thickness");
        if(newThickness!=null && !newThickness.isEmpty())
            thickness = Integer.parseInt(newThickness);
        String newLength = lineNode.valueOf("@Length");
        if(newLength!=null && !newLength.isEmpty())
            length = Integer.parseInt(newLength);
    }
    
    public String getColor() {
        return color;
    }
    
    public void setColor(String newColor) {
        color = newColor;
    }
    
    public int getThickness() {
        return thickness;
    }
    
    public void setThickness(int thick) {
        thickness = thick;
    }
    
    public int getLength() {
        return length;
    }
    
    public void setLength(int len) {
        length = len;
    }

    /**
     * All three attributes are written every time, default values included.
     */
    @Override
    public Element getElement() {
        return DocumentHelper.createElement(NODENAME)
                        .addAttribute("Color",color)
                        .addAttribute("Thickness",Integer.toString(thickness))
                        .addAttribute("Length",Integer.toString(length));
    }

}
