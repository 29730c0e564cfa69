/*
 * A tree of named, linked nodes that is built, merged and rendered as nested HTML tables for a
 * collapsible menu. Marking a node open walks up through setOpenChild so every ancestor knows an
 * open descendant exists, and that flag decides whether a subtree may be collapsed. unifyNodes
 * merges another tree into this one by matching names with any " (digits" count suffix removed,
 * adopting unmatched child nodes whole. drawTaxonomy recurses from each node over its children,
 * using ancestor paths to pick connector images and emitting the toggle script once at the root.
 */
package com.util.datastructures;

import java.util.Vector;

/**
 * Stores the string prefix "node" so a tree node and its child index path form unique ids.
 */
public class Taxonomy {
    
    protected String nodename;
    protected String nodeurl;
    protected boolean nodeopen;
    protected boolean hasopenchild;
    /**
     * Initial capacity 25, growing by 25 at a time.
     */
    protected Vector children;
    protected Taxonomy parent;
    protected String cssclass;
    
    
    public Taxonomy(String name, String url, String css, boolean isopen) {
	children = new Vector(25,25);
	nodename = name;
	nodeurl = url;
	nodeopen = isopen;
	hasopenchild = false;
	parent = null;
	cssclass = css;
    }
    
    /**
     * Used by addChild; an open child immediately marks this parent and all its ancestors, so
     * Nodeparent must be non-null when isopen is true.
     */
    protected Taxonomy(String name, String url, boolean isopen, String css, Taxonomy Nodeparent) {
	children = new Vector(25,25);
	nodename = name;
	nodeurl = url;
	parent = Nodeparent;
	nodeopen = isopen;
	if(nodeopen) parent.setOpenChild();
	hasopenchild = false;
	cssclass = css;
    }
    
    public Taxonomy[] getChildren() {
	Taxonomy[] kids = new Taxonomy[children.size()];
	children.toArray(kids);
	return kids;
    }
    
    public Taxonomy[] getAncestors() {
	if(parent == null) {
	    return new Taxonomy[0];
	}
	else return parent.getFullPath();
    }
    
    /**
     * Builds the root-first path by recursing to the root and appending this node at each level,
     * so a node two levels down yields [root, child, this]; getAncestors is the same path without
     * this node.
     */
    public Taxonomy[] getFullPath() {
	Taxonomy[] path;
	if(parent == null) {
	    path = new Taxonomy[1];
	    path[0] = this;
	    return path;
	}
	else {
	    Taxonomy[] temppath = parent.getFullPath();
	    path = new Taxonomy[temppath.length+1];
	    int i=0;
	    for(i=0;i<temppath.length;i++) {
		path[i] = temppath[i];
	    }
	    path[i] = this;
	    return path;
	}
    }
    
    public void addChild(String name, String url, boolean isopen) {
	children.addElement(new Taxonomy(name,url,isopen,cssclass,this));
    }
    
    /**
     * Reassigns the adopted node's parent but does not remove it from any previous parent's child
     * list.
     */
    public void addChild (Taxonomy newchild) {
	newchild.setParent(this);
	children.addElement(newchild);
	return;
    }

    public void setParent(Taxonomy newparent) {
	parent = newparent;
	return;
    }
    
    public void setOpenChild() {
	hasopenchild = true;
	if (parent != null) {
	    parent.setOpenChild();
	}
	return;
    }
    
    public String getName() {
	return nodename;
    }
    
    public String getUrl() {
	return nodeurl;
    }
    
    public boolean isOpen() {
	return nodeopen;
    }
    
    public void setClass(String css) {
	cssclass = css;
    }
    
    /**
     * Returns false only when the two root names differ; otherwise merges othernode's children
     * into this node and returns true. For example "Books (12)" and "Books" match because the " ("
     * followed by a digit and everything after it is cut off before comparing.
     */
    public boolean unifyNodes(Taxonomy othernode) {
	String curnodename;
	String othnodename;
	Taxonomy[] otherchildren;
	curnodename = nodename;
	othnodename = othernode.getName();
	// names compare without a trailing " (<count>)" suffix
	if(curnodename.indexOf(" (") > 0) {
	    if(Character.isDigit(curnodename.charAt(curnodename.indexOf(" (")+2))) {
		curnodename = curnodename.substring(0, curnodename.indexOf(" ("));
	    }
	}
	if(othnodename.indexOf(" (") > 0) {
	    if(Character.isDigit(othnodename.charAt(othnodename.indexOf(" (")+2))) {
		othnodename = othnodename.substring(0, othnodename.indexOf(" ("));
	    }
	}
	if(!curnodename.equals(othnodename)) return false;
	otherchildren = othernode.getChildren();
	boolean matchfound;
	int j;
	for(int i=0;i<otherchildren.length;i++) {
	    matchfound = false;
	    j=0;
	    othnodename = otherchildren[i].getName();
	    if(othnodename.indexOf(" (") > 0) {
		if(Character.isDigit(othnodename.charAt(othnodename.indexOf(" (")+2))) {
		    othnodename = othnodename.substring(0, othnodename.indexOf(" ("));
		}
	    }
	    // Only the first child with a matching name is unified recursively; later children with
	    // the same name are not checked.
	    while(!matchfound && j<children.size()) {
		curnodename = ((Taxonomy)children.elementAt(j)).getName();
		if(curnodename.indexOf(" (") > 0) {
		    if(Character.isDigit(curnodename.charAt(curnodename.indexOf(" (")+2))) {
			curnodename = curnodename.substring(0, curnodename.indexOf(" ("));
		    }
		}
		if(othnodename.equals(curnodename)) {
		    ((Taxonomy)children.elementAt(j)).unifyNodes(otherchildren[i]);
		    matchfound = true;
		}
		j++;
	    }
	    if(!matchfound && (j == children.size())) this.addChild(otherchildren[i]);
	    // An adopted open subtree must mark this node and its ancestors, since addChild(Taxonomy)
	    // does not run the open-child check the constructor does.
	    if(!matchfound && (otherchildren[i].isOpen() || otherchildren[i].hasopenchild)) setOpenChild();
	}
	return true;
    }
    
    public String drawTaxonomy(String ddmid, String ddcont, String ddspace, String ddend, String remove, int width, boolean display) {
	String html = "";
	String ddcontstring = "";
	Taxonomy[] parents = getAncestors();
	int level = parents.length;
	int i;
	// isend[i] is true when the path node at depth i is the last child of its parent, matched by
	// name; the root counts as last. Ancestors that are not last get a vertical ddcont image, last
	// ones a blank ddspace.
	boolean[] isend = new boolean[level+1];
	isend[0] = true;
	for (i=1;i<level;i++) {
	    if(parents[i-1].getChildren()[parents[i-1].getChildren().length-1].getName().equals(parents[i].getName())) isend[i] = true;
	    else isend[i] = false;
	}
	if(level>0) {
	    if(parent.getChildren()[parent.getChildren().length-1].getName().equals(nodename)) isend[level] = true;
	    else if (level>0) isend[level] = false;
	}
	// The toggle script is written once, at the root of the rendered tree.
	if(level == 0) {
	    html += "<script language='JavaScript'>\n" +
		"function displayelement(divid) {\n" +
		" var divelement = document.getElementById(divid);\n" +
		" if(divelement.style.display == 'none') {\n" +
		"  divelement.style.display='block';\n" +
		" }else {\n" +
		"  divelement.style.display='none';\n" +
		" }\n" +
		"}\n" +
		"</script>\n";
	}
	html += "<table border=0 cellspacing=0 cellpadding=0>\n<tr>\n<td width=0% nowrap valign=top>\n<img src='" + ddspace + "' width=10>";
	for (i=0;i<level;i++) {
	    ddcontstring += "<img src='";
	    if(!isend[i]) ddcontstring += ddcont;
	    else ddcontstring += ddspace;
	    ddcontstring += "' width=10>\n";
	}
	html += ddcontstring;
	if(level > 0) {
	    if(isend[level]) {
		html += "<img src='" + ddend + "' width=10>&nbsp;\n";
	    }
	    else {
		html += "<img src='" + ddmid + "' width=10>&nbsp;\n";
	    }
	}
	// extra indent rows for each wrapped line of a long node name; a line holds at least one character
	int linechars = Math.max(1, width/5 - ((level*6)+(level-1)));
	for (i=linechars; i<nodename.length(); i+=linechars) {
	    html += "<BR>\n<img src='" + ddspace + "' width=10>";
	    html += ddcontstring;
	    if(!isend[level]) {
		html += "<img src='" + ddcont + "' width=10>\n";
	    } else if(level != 0) {
		html += "<img src='" + ddspace + "' width=10>\n";
	    }
	}
	html += "</td><td align='left' valign='top' width='" + (width - (level*10))+ "'>\n";
	// An open node shows the remove image and links to its URL; a closed node with children, no
	// open descendant and display false becomes a toggle link whose children go into a hidden div;
	// any other node is a plain link.
	if(nodeopen) {
	    html+= "<a href='" + escapeHtml(nodeurl) + "' class='" + cssclass + "'><img src='" + remove + "' border=0 alt='Remove Criteria'>&nbsp;" + escapeHtml(nodename) + "</a>\n</td>\n</tr>\n</table>\n";
	} else if (!children.isEmpty() && !display && !hasopenchild) {
	    // The div id is "node", then the node's child index at each level below the root, so every
	    // collapsible node of the tree has its own. The toggle link and the div share it plus "div".
	    Taxonomy[] path = getFullPath();
	    String divname = "node";
	    for (int k=1;k<path.length;k++) divname += "_" + path[k-1].children.indexOf(path[k]);
	    // The id is JS-escaped before it is HTML-escaped because the browser decodes the
	    // attribute before running the script.
	    html += "<a href='#' class='" + cssclass + "' onclick='displayelement(\"" + escapeHtml(escapeJs(divname)) + "div\")'>" + escapeHtml(nodename) + "</a>\n</td>\n</tr>\n</table>\n<div id='" + escapeHtml(divname) + "div' style='DISPLAY:none; width:" + width + ";'>\n";
	}
	else{
	    html += "<a href='" + escapeHtml(nodeurl) + "' class='" + cssclass + "'>" + escapeHtml(nodename) + "</a>\n</td>\n</tr>\n</table>\n";
	}
	for (i=0;i<children.size();i++) {
	    html += ((Taxonomy)children.elementAt(i)).drawTaxonomy(ddmid, ddcont, ddspace, ddend, remove, width, display);
	}
	// Mirrors the branch that opened the div, and the !nodeopen test is needed because an open
	// node takes the first branch and opens no div.
	if(!children.isEmpty() && !display && !hasopenchild && !nodeopen) {
	    html += "</div>\n";
	}
	return html;
    }
    
    /**
     * Replaces the five HTML-special characters with entities; null comes back as null.
     */
    private static String escapeHtml(String s) {
	if(s == null) return null;
	StringBuilder sb = new StringBuilder(s.length());
	for(int k=0;k<s.length();k++) {
	    char c = s.charAt(k);
	    switch(c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
    
    private static String escapeJs(String s) {
	if(s == null) return null;
	StringBuilder sb = new StringBuilder(s.length());
	for(int k=0;k<s.length();k++) {
	    char c = s.charAt(k);
	    switch(c) {
	    case '\\': sb.append("\\\\"); break;
	    case '"': sb.append("\\\""); break;
	    case '\'': sb.append("\\'"); break;
	    case '\n': sb.append("\\n"); break;
	    case '\r': sb.append("\\r"); break;
	    case '<': sb.append("\\u003c"); break;
	    case '>': sb.append("\\u003e"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
    
    /**
     * Builds two trees sharing the root name "test1", merges the second into the first, and prints
     * the HTML; test1.2 is open, so test1 has an open child and is drawn without a collapsing div.
     */
    public static void main (String[] args) {
	Taxonomy test = new Taxonomy("test1", "url1", "cssfile", true);
	Taxonomy test2 = new Taxonomy("test1", "url1", "cssfile", true);
	test2.addChild("test2.1", "url2,1", false);
	test.addChild("test1.1", "url1.1", false);
	test.addChild("test1.2", "url1.2", true);
	Taxonomy[] testchildren = test.getChildren();
	Taxonomy testchild = testchildren[1];
	
	testchild.addChild("test1.2.1", "url1.2.1", false);
	test.addChild("test1.3", "url1.3", false);
	test.unifyNodes(test2);
	System.out.println(test.drawTaxonomy("ddmid","ddcont","ddspace","ddend","remove", 300, false));
    }
}
