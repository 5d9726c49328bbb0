<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns an article (or a section of one) into an HTML page. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="title" select="'Article'"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="$title"/></title></head>
      <body><xsl:apply-templates/></body>
    </html>
  </xsl:template>
  <xsl:template match="title"><h1><xsl:apply-templates/></h1></xsl:template>
  <xsl:template match="section|aside"><div><xsl:apply-templates/></div></xsl:template>
  <xsl:template match="para|text"><p><xsl:apply-templates/></p></xsl:template>
</xsl:stylesheet>
