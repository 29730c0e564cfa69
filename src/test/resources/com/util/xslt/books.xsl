<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" omit-xml-declaration="yes"/>
	<xsl:template match="/books">
		<titles count="{count(book)}">
			<xsl:for-each select="book[@year &gt; 1910]">
				<title><xsl:value-of select="."/></title>
			</xsl:for-each>
		</titles>
	</xsl:template>
</xsl:stylesheet>
