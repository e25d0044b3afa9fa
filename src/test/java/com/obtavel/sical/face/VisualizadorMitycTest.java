/*
 * Checks VisualizadorMityc's number helpers and its two HTML outputs against
 * examples/factura.ejemplo.xml, whose relative path needs the tests to run from the project root.
 * The showAsHTML test reads the page back from FACe-config/facturae.html after the call. The
 * saveAsHTML test works on a copy in a temporary folder, so the page is written there.
 */
package com.obtavel.sical.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VisualizadorMitycTest {

	private static final File ejemplo = new File("examples/factura.ejemplo.xml");

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void addRedondeaLaSuma() {
		// As doubles 0.1 + 0.2 is 0.30000000000000004; rounded to 2 places the expected text is
		// "0.3", not "0.30".
		assertEquals("0.3", VisualizadorMityc.add("0.1", "0.2", 2));
	}

	@Test
	public void formateaAlEstiloEspanolEnCualquierLocale() {
		Locale anterior = Locale.getDefault();
		// Under Locale.US a default-locale format would give 1,234.50, so this proves the output
		// ignores the default locale.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("1.234,50", VisualizadorMityc.getValueKey("1234.5"));
			assertEquals("0,123457", VisualizadorMityc.getValueKey6Decimals("0.1234567"));
			assertEquals("", VisualizadorMityc.getValueKey(null));
		} finally {
			// Restored in finally so later tests keep the JVM's own locale even if an assertion
			// fails.
			Locale.setDefault(anterior);
		}
	}

	@Test
	public void showAsHTMLGeneraLaPaginaConLosTotales() throws Exception {
		assertEquals("", VisualizadorMityc.showAsHTML(ejemplo.getPath()));
		String html = Files.readString(new File("FACe-config/facturae.html").toPath());
		assertTrue(html.contains("Mantenimiento anual"));
		// neto, descuentos, IVA, neto más IVA e IRPF de las dos facturas, sumados a mano
		for (String total : new String[] {"1.580,25", "120,00", "312,05", "1.892,30", "135,00"}) {
			assertTrue(total, html.contains("<td>" + total + "</td>"));
		}
	}

	@Test
	public void saveAsHTMLGuardaLaPaginaJuntoALaFactura() throws Exception {
		// With two dots in the name, the page must come out as factura.v2.html, so only the last
		// extension is replaced.
		File factura = new File(carpeta.getRoot(), "factura.v2.xml");
		Files.copy(ejemplo.toPath(), factura.toPath());
		VisualizadorMityc.saveAsHTML(factura.getPath());
		assertTrue(Files.readString(new File(carpeta.getRoot(), "factura.v2.html").toPath()).contains("Mantenimiento anual"));
	}

	@Test
	public void showAsHTMLDeUnFicheroQueNoExisteDevuelveError() {
		assertTrue(VisualizadorMityc.showAsHTML("no-existe.xml").startsWith("Error"));
	}
}
