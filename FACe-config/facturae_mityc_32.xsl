<?xml version="1.0" encoding="UTF-8"?>
<!-- Plain HTML view of a Facturae 3.2 file. Numbers are formatted by VisualizadorMityc. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:vm="xalan://com.obtavel.sical.face.VisualizadorMityc" exclude-result-prefixes="vm">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:param name="invoiceType"/>
	<xsl:param name="logoPath"/>
	<xsl:param name="numRegistro"/>
	<xsl:param name="totalNeto" select="0"/>
	<xsl:param name="totalDiscounts" select="0"/>
	<xsl:param name="totalIVA" select="0"/>
	<xsl:param name="totalNetoMasIVA" select="$totalNeto"/>
	<xsl:param name="totalIRPF" select="0"/>

	<xsl:template match="/">
		<html>
			<head><title>Factura <xsl:value-of select="$numRegistro"/></title></head>
			<body>
				<h1>Factura <xsl:value-of select="$numRegistro"/></h1>
				<xsl:apply-templates select="*/Parties/SellerParty"><xsl:with-param name="rol">Emisor</xsl:with-param></xsl:apply-templates>
				<xsl:apply-templates select="*/Parties/BuyerParty"><xsl:with-param name="rol">Receptor</xsl:with-param></xsl:apply-templates>
				<xsl:apply-templates select="*/Invoices/Invoice"/>
				<h2>Totales</h2>
				<table border="1">
					<tr><th>Neto</th><td><xsl:value-of select="vm:getValueKey(string($totalNeto))"/></td></tr>
					<tr><th>Descuentos</th><td><xsl:value-of select="vm:getValueKey(string($totalDiscounts))"/></td></tr>
					<tr><th>IVA</th><td><xsl:value-of select="vm:getValueKey(string($totalIVA))"/></td></tr>
					<tr><th>Neto más IVA</th><td><xsl:value-of select="vm:getValueKey(string($totalNetoMasIVA))"/></td></tr>
					<tr><th>IRPF</th><td><xsl:value-of select="vm:getValueKey(string($totalIRPF))"/></td></tr>
				</table>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="SellerParty|BuyerParty">
		<xsl:param name="rol"/>
		<p><b><xsl:value-of select="$rol"/>: </b>
			<xsl:value-of select="LegalEntity/CorporateName"/>
			<xsl:for-each select="Individual/Name|Individual/FirstSurname|Individual/SecondSurname">
				<xsl:value-of select="concat(., ' ')"/>
			</xsl:for-each>
			(<xsl:value-of select="TaxIdentification/TaxIdentificationNumber"/>)</p>
	</xsl:template>

	<xsl:template match="Invoice">
		<h2>Factura <xsl:value-of select="InvoiceHeader/InvoiceSeriesCode"/>-<xsl:value-of select="InvoiceHeader/InvoiceNumber"/>, <xsl:value-of select="InvoiceIssueData/IssueDate"/></h2>
		<table border="1">
			<tr><th>Descripción</th><th>Cantidad</th><th>Precio unitario</th><th>Importe</th></tr>
			<xsl:for-each select="Items/InvoiceLine">
				<tr>
					<td><xsl:value-of select="ItemDescription"/></td>
					<td><xsl:value-of select="vm:getValueKey6Decimals(string(Quantity))"/></td>
					<td><xsl:value-of select="vm:getValueKey6Decimals(string(UnitPriceWithoutTax))"/></td>
					<td><xsl:value-of select="vm:getValueKey(string(TotalCost))"/></td>
				</tr>
			</xsl:for-each>
		</table>
		<p><b>Total factura: </b><xsl:value-of select="vm:getValueKey(string(InvoiceTotals/InvoiceTotal))"/></p>
	</xsl:template>
</xsl:stylesheet>
