/*
 * Checks the XPath sums of XmlUtils on DOM trees from a namespace-aware parser. The cases are the
 * two-invoice example file, a tax of another type beside IVA, and an invoice with no totals.
 */
package com.obtavel.sical.face;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlUtilsTest {

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void ivaSumaLasFacturasSinLosImpuestosDeLinea() throws Exception {
		Document doc = parse(Files.readString(Path.of("examples/factura.ejemplo.xml")));
		// 189.00 + 18.00 + 105.05 = 312.05, the same IVA total the HTML test expects.
		assertEquals(189.00 + 18.00 + 105.05, XmlUtils.getTotalIVAfromXmlDocument(doc), 1e-9);
	}

	@Test
	public void ivaDejaFueraOtrosImpuestos() throws Exception {
		Document doc = parse("<fe:Facturae xmlns:fe='http://www.facturae.es/Facturae/2014/v3.2.1/Facturae'><Invoices><Invoice><TaxesOutputs>"
				+ "<Tax><TaxTypeCode>01</TaxTypeCode><TaxAmount><TotalAmount>21.00</TotalAmount></TaxAmount></Tax>"
				+ "<Tax><TaxTypeCode>02</TaxTypeCode><TaxAmount><TotalAmount>7.00</TotalAmount></TaxAmount></Tax>"
				+ "</TaxesOutputs></Invoice></Invoices></fe:Facturae>");
		// The TaxTypeCode='01' filter drops the type 02 tax of 7.00, so the result is 21.00, not
		// 28.00.
		assertEquals(21.00, XmlUtils.getTotalIVAfromXmlDocument(doc), 1e-9);
	}

	@Test
	public void sinElementosCadaTotalEsCero() throws Exception {
		// The root here uses a different namespace version than the other inline case, which the
		// paths ignore.
		Document doc = parse("<fe:Facturae xmlns:fe='http://www.facturae.es/Facturae/2009/v3.2/Facturae'><Invoices><Invoice/></Invoices></fe:Facturae>");
		// XPath sum() of an empty node-set is 0, so missing elements give 0 rather than NaN or an
		// error.
		assertEquals(0, XmlUtils.getTotalNetofromXmlDocument(doc), 0);
		assertEquals(0, XmlUtils.getTotalIVAfromXmlDocument(doc), 0);
		assertEquals(0, XmlUtils.getTotalIRPFfromXmlDocument(doc), 0);
		assertEquals(0, XmlUtils.getTotalDiscountsfromXmlDocument(doc), 0);
	}
}
