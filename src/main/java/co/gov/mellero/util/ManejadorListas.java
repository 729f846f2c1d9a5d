/*
 * Drops duplicate strings from a list, keeping each string's first position, and prints the list's
 * size before and after to standard output.
 */
package co.gov.mellero.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ManejadorListas {

	public static List<String> filtrarLista(List<String> lista){
	
		System.out.println("cantidad lista recibida "+lista.size());
		List<String> lis = new ArrayList<String>();
		// LinkedHashSet keeps insertion order, so [b, a, b] becomes [b, a].
		Set<String> hs = new LinkedHashSet<String>();
		hs.addAll(lista);
		lis.addAll(hs);
		System.out.println("cantidad lista filtrada "+lis.size());
		
		return lis;
	}
}
