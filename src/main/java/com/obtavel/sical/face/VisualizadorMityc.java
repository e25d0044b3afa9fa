/*
 * Turns an invoice XML file into HTML by applying a fixed XSL stylesheet, with totals read by
 * XmlUtils passed in as stylesheet parameters. showAsHTML writes to one fixed HTML path and hands
 * it to openFile, which asks the operating system to display it. saveAsHTML runs the same pipeline
 * but writes the HTML next to the invoice and only logs. Both catch exceptions and report them as
 * logged messages rather than throwing. The remaining helpers format numeric strings with a comma
 * decimal separator and dot grouping, sharing the decimals field.
 */
package com.obtavel.sical.face;

import es.mityc.appfacturae.utils.io.DoubleUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 *
 * This class apply an XSL transformation to the input file and generate a html file
 * This file can be shown in window using open
 */
public class VisualizadorMityc {

	private static Log logger = LogFactory.getLog(VisualizadorMityc.class);
	/**
	 * Not final and shared: getValueKey uses it as both minimum and maximum fraction digits,
	 * getValueKey6Decimals only as the minimum, so changing it affects both.
	 */
	private static int decimals = 2;
	/**
	 * Both paths are relative, so they resolve against the process working directory; every
	 * showAsHTML call overwrites this one HTML file.
	 */
	private static final String htmlFacturae = "FACe-config/facturae.html";
	private static final String xslFacturae = "FACe-config/facturae_mityc_32.xsl";


	/**
	 * Returns "" when the HTML was written and openFile launched without an IOException, otherwise
	 * a Spanish error message that has also been logged.
	 */
	public static String showAsHTML(final String pathFicheroFactura){

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// With external general and parameter entities off, the builder does not pull external
			// entity content into either the stylesheet or the invoice.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// One builder parses both the stylesheet and the invoice.
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();

			TransformerFactory tfactory = TransformerFactory.newInstance();
			
			File xslFile = new File(xslFacturae);
			// If the stylesheet is not a regular file, control falls through to the generic error
			// below.
			if (xslFile.isFile()) {
				Document xslDoc = docBuilder.parse(xslFile);
				DOMSource xslSource = new DOMSource(xslDoc);
				xslSource.setSystemId(xslFile.toString());

				File xmlFile = new File(pathFicheroFactura);
				// A missing or malformed invoice makes the parse below throw, and the outer
				// Exception catch turns that into the "abrir" message.
				if (xmlFile != null) {

					// Generacion del documento xml dado en el fichero seleccionado
					Document xmlDoc = docBuilder.parse(xmlFile);
					DOMSource xmlSource = new DOMSource(xmlDoc);
					// The system id is the stylesheet's path, so relative URIs resolved from this
					// source resolve against the stylesheet's location, not the invoice's.
					xmlSource.setSystemId(xslFile.toString());

					// The stylesheet is compiled again on every call; nothing is cached between
					// invocations.
					Templates templates = tfactory.newTemplates(xslSource);
					Transformer transformer = templates.newTransformer();

					transformer.setParameter("invoiceType", "UTF-8");
					transformer.setParameter("logoPath", "");
					
					// Takes the text between the last separator and the last dot: "/data/F123.xml"
					// gives "F123". With no dot, or a dot only in a directory name, the end index
					// falls before the start and substring throws, ending in the generic catch.
					String numRegistro = pathFicheroFactura.substring(pathFicheroFactura.lastIndexOf(File.separator) + 1, pathFicheroFactura.lastIndexOf(".") ); //get only the file name without directory
					transformer.setParameter("numRegistro", numRegistro);

					double totalNeto = XmlUtils.getTotalNetofromXmlDocument(xmlDoc);
					double totalIVA = XmlUtils.getTotalIVAfromXmlDocument(xmlDoc);
					// BigDecimal.valueOf goes through Double.toString, so 100.1 plus 21.021 sums
					// to exactly 121.121 instead of a double with binary rounding noise.
					BigDecimal totalNetoMasIVA = BigDecimal.valueOf(totalNeto).add(BigDecimal.valueOf(totalIVA));
					double totalIRPF = XmlUtils.getTotalIRPFfromXmlDocument(xmlDoc);
					double totalDiscounts = XmlUtils.getTotalDiscountsfromXmlDocument(xmlDoc);

					// String.valueOf(double) always uses a dot and switches to exponent form from
					// 10^7 upward, e.g. 12345678.0 becomes "1.2345678E7".
					transformer.setParameter("totalNeto", String.valueOf(totalNeto));
					// Zero totals, including -0.0, are not passed at all, so the stylesheet falls
					// back to its own default for those parameters.
					if (Math.abs(totalIVA)>0) {
						transformer.setParameter("totalIVA", String.valueOf(totalIVA));
						transformer.setParameter("totalNetoMasIVA", String.valueOf(totalNetoMasIVA));
					}
					if (Math.abs(totalIRPF)>0) {
						transformer.setParameter("totalIRPF", String.valueOf(totalIRPF));
					}
					if (Math.abs(totalDiscounts)>0) {
						transformer.setParameter("totalDiscounts", String.valueOf(totalDiscounts));
					}

					File htmlFile = new File(htmlFacturae);
					StreamResult results = new StreamResult(htmlFile);
					results.setSystemId(htmlFile.getAbsolutePath());
					try{
						transformer.transform(xmlSource, results);
					} catch (Exception e) {
						String errorMessage = "Error: No se generar la el html de la factura " + pathFicheroFactura;
						logger.error(errorMessage, e);
						return errorMessage;
					}

					logger.info("Se ha generado correctamente el fichero html " + htmlFacturae);
					String filePath = htmlFile.getAbsolutePath();
					return openFile(filePath);

				}
			}
			String errorMessage = "Error visualizando factura " + pathFicheroFactura;
			logger.error(errorMessage);
			return errorMessage;

		} catch (ParserConfigurationException e) {
			String errorMessage = "Error: No se ha podido parsear correctamente el html de la factura " + pathFicheroFactura;
			logger.error(errorMessage, e);
			return errorMessage;
		} catch (Exception e) {
			String errorMessage = "Error: No se ha podido abrir el html de la factura " + pathFicheroFactura;
			logger.error(errorMessage, e);
			return errorMessage;
		}
	}

	/**
	 * Same parsing and parameter steps as showAsHTML, but the output goes next to the invoice and
	 * nothing is returned; outcomes are only visible in the log.
	 */
	public static void saveAsHTML(final String pathFicheroFactura){

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();

			TransformerFactory tfactory = TransformerFactory.newInstance();
			
			File xslFile = new File(xslFacturae);
			if (xslFile.isFile()) {
				Document xslDoc = docBuilder.parse(xslFile);
				DOMSource xslSource = new DOMSource(xslDoc);
				xslSource.setSystemId(xslFile.toString());

				File xmlFile = new File(pathFicheroFactura);
				if (xmlFile != null) {

					// Generacion del documento xml dado en el fichero seleccionado
					Document xmlDoc = docBuilder.parse(xmlFile);
					DOMSource xmlSource = new DOMSource(xmlDoc);
					xmlSource.setSystemId(xslFile.toString());

					Templates templates = tfactory.newTemplates(xslSource);
					Transformer transformer = templates.newTransformer();

					transformer.setParameter("invoiceType", "UTF-8");
					transformer.setParameter("logoPath", "");
					
					String numRegistro = pathFicheroFactura.substring(pathFicheroFactura.lastIndexOf(File.separator) + 1, pathFicheroFactura.lastIndexOf(".") ); //get only the file name without directory
					transformer.setParameter("numRegistro", numRegistro);

					double totalNeto = XmlUtils.getTotalNetofromXmlDocument(xmlDoc);
					double totalIVA = XmlUtils.getTotalIVAfromXmlDocument(xmlDoc);
					BigDecimal totalNetoMasIVA = BigDecimal.valueOf(totalNeto).add(BigDecimal.valueOf(totalIVA));
					double totalIRPF = XmlUtils.getTotalIRPFfromXmlDocument(xmlDoc);
					double totalDiscounts = XmlUtils.getTotalDiscountsfromXmlDocument(xmlDoc);

					transformer.setParameter("totalNeto", String.valueOf(totalNeto));
					if (Math.abs(totalIVA)>0) {
						transformer.setParameter("totalIVA", String.valueOf(totalIVA));
						transformer.setParameter("totalNetoMasIVA", String.valueOf(totalNetoMasIVA));
					}
					if (Math.abs(totalIRPF)>0) {
						transformer.setParameter("totalIRPF", String.valueOf(totalIRPF));
					}
					if (Math.abs(totalDiscounts)>0) {
						transformer.setParameter("totalDiscounts", String.valueOf(totalDiscounts));
					}

					// This cuts at the last dot, as numRegistro does, so "factura.v2.xml" gives
					// "factura.v2". A name without a dot throws, and the generic catch only logs it.
					int dotIndex = xmlFile.getName().lastIndexOf(".");
					String newFileName = xmlFile.getName().substring(0, dotIndex);

					// For a bare file name getParentFile is null, and File treats a null parent as
					// just the child name, so the HTML lands in the working directory.
					File htmlFile = new File(xmlFile.getParentFile(), newFileName + ".html");
					StreamResult results = new StreamResult(htmlFile);
					results.setSystemId(htmlFile.getAbsolutePath());
					try{
						transformer.transform(xmlSource, results);
					} catch (Exception e) {
						String errorMessage = "Error: No se generar la el html de la factura " + pathFicheroFactura;
						logger.error(errorMessage, e);
					}
					logger.info("Se ha generado correctamente el fichero html " + newFileName );

				}
			} else {
					String errorMessage = "Error generando html de factura" + pathFicheroFactura;
					logger.error(errorMessage);
			}
		} catch (ParserConfigurationException e) {
			String errorMessage = "Error: No se ha podido parsear correctamente el html de la factura " + pathFicheroFactura;
			logger.error(errorMessage, e);
		} catch (Exception e) {
			String errorMessage = "Error: No se ha podido abrir el html de la factura " + pathFicheroFactura;
			logger.error(errorMessage, e);
		}
	}

	/**
	 * Chooses the launcher by substring of the os.name property; an IOException from exec is
	 * turned into a returned message, anything else propagates to the caller.
	 */
	public static String openFile(String filePath) throws Exception {
		String OSName = System.getProperty("os.name");
		try {
			if (OSName.contains("Windows"))
			{
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler \"" + filePath + "\"");
			}
			else if (OSName.contains("Mac"))
			{
				// The array form passes the path as a single argument, so spaces in it need no
				// quoting.
				Runtime.getRuntime().exec(new String[]{"/usr/bin/open", filePath});
			}
			logger.info("Fichero " + filePath + " abierto correctamente");
			return "";
		} catch (IOException e) {
			String errorMessage = "Error: No se ha podido abrir automáticamente el fichero " + filePath;
			logger.error(errorMessage, e);
			return errorMessage;
		}
	}

	/**
	 * The rounding itself is done by DoubleUtil.round; the result is rendered with
	 * Double.toString, so it uses a dot separator.
	 */
	public static String newDouble(Double d, int decimals) {
		Double result = DoubleUtil.round(d, decimals);
		return result.toString();
	}

	public static String add(String a, String b, int precision) {
		// Both strings are parsed with dot-decimal rules, so "1,5" throws NumberFormatException.
		// "0.1" plus "0.2" first gives 0.30000000000000004, and newDouble then rounds it to the
		// requested precision.
		return newDouble(new Double(a) + new Double(b), precision);
	}

	/**
	 * Formats with exactly `decimals` fraction digits, a comma decimal separator and a dot
	 * grouping separator whatever the locale: "1234.5" gives "1.234,50".
	 * Null or empty input returns "".
	 */
	public static String getValueKey(String value) {

		String result = "";

		// The pattern comes from the default locale, but the separators are overridden below;
		// other symbols such as the minus sign stay locale-dependent.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decimals);
		df.setMinimumFractionDigits(decimals);
		DecimalFormatSymbols dformater_rules = new DecimalFormatSymbols();
		dformater_rules.setDecimalSeparator(',');
		dformater_rules.setGroupingSeparator('.');
		df.setDecimalFormatSymbols(dformater_rules);
		df.setGroupingSize(3);
		df.setGroupingUsed(true);

		if (value != null && !"".equals(value)) {
			// The input must use a dot decimal: "1.234,50" throws NumberFormatException.
			// DecimalFormat rounds HALF_EVEN, so "0.125" gives "0,12".
			result = df.format(new Double(value));
		}

		return result;
	}

	/**
	 * Keeps up to six fraction digits but at least decimals: "1234.5" gives "1.234,50" and
	 * "0.1234567" gives "0,123457"; null or empty input returns "".
	 */
	public static String getValueKey6Decimals(String value) {

		String result = "";

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(6);
		df.setMinimumFractionDigits(decimals);
		DecimalFormatSymbols dformater_rules = new DecimalFormatSymbols();
		dformater_rules.setDecimalSeparator(',');
		dformater_rules.setGroupingSeparator('.');
		df.setDecimalFormatSymbols(dformater_rules);
		df.setGroupingSize(3);
		df.setGroupingUsed(true);

		if (value != null && !"".equals(value)) {
			result = df.format(new Double(value));
		}

		return result;
	}
}
