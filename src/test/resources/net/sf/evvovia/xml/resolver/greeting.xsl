<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template name="greet">Hello <xsl:value-of select="/in/@name"/></xsl:template>
</xsl:stylesheet>
