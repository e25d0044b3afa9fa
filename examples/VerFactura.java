import com.obtavel.sical.face.VisualizadorMityc;

/**
 * Saves the HTML page of each invoice beside it and prints what showAsHTML returns: an empty
 * result means the page was made and handed to the viewer. Run it from the project root.
 */
public class VerFactura {

	public static void main(String[] args) {
		for (String factura : args) {
			VisualizadorMityc.saveAsHTML(factura);
			System.out.println(factura + ": \"" + VisualizadorMityc.showAsHTML(factura) + "\"");
		}
	}
}
