package com.obtavel.sical.face;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Totals of a Facturae 3.2 file, each summed over all its invoices. Only the root element is
 * qualified, so the paths start from it whatever its namespace. An absent element counts as 0.
 */
public class XmlUtils {

	private static final String invoice = "/*/Invoices/Invoice/";

	public static double getTotalNetofromXmlDocument(Document xmlDoc) throws XPathExpressionException {
		return sum(xmlDoc, invoice + "InvoiceTotals/TotalGrossAmountBeforeTaxes");
	}

	/** Only the invoice-level taxes of type 01 (IVA): the lines' taxes repeat them. */
	public static double getTotalIVAfromXmlDocument(Document xmlDoc) throws XPathExpressionException {
		return sum(xmlDoc, invoice + "TaxesOutputs/Tax[TaxTypeCode='01']/TaxAmount/TotalAmount");
	}

	/** The invoice-level withholdings of type 04 (IRPF). */
	public static double getTotalIRPFfromXmlDocument(Document xmlDoc) throws XPathExpressionException {
		return sum(xmlDoc, invoice + "TaxesWithheld/Tax[TaxTypeCode='04']/TaxAmount/TotalAmount");
	}

	public static double getTotalDiscountsfromXmlDocument(Document xmlDoc) throws XPathExpressionException {
		return sum(xmlDoc, invoice + "InvoiceTotals/TotalGeneralDiscounts");
	}

	private static double sum(Document xmlDoc, String path) throws XPathExpressionException {
		return (Double) XPathFactory.newInstance().newXPath().evaluate("sum(" + path + ")", xmlDoc, XPathConstants.NUMBER);
	}
}
