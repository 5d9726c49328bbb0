<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a note into a section of an article. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="note">
    <section>
      <title><xsl:value-of select="heading"/></title>
      <xsl:for-each select="text">
        <para><xsl:value-of select="."/></para>
      </xsl:for-each>
    </section>
  </xsl:template>
</xsl:stylesheet>
