/*
 * Stand-in for the price web service that the app queries. The real server
 * can't be had, so this one computes the same kind of answer from a small price data file of its
 * own (stubs/precios.csv: fecha;idProducto;idMercado;precio, ids as in productos.json and
 * mercados.json). It uses the JDK alone:
 *
 *     java stubs/ServicioPrecios.java [puerto] [archivo de precios]
 *
 * listens on 127.0.0.1:8001 by default. The app names the host servicios.example; stubs/hosts,
 * given to the JVM with -Djdk.net.hosts.file, points that name at 127.0.0.1.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicioPrecios {

	public static final String USUARIO = "apache";
	public static final String CLAVE = "SERVICE_PASSWORD";

	static final int SEMANAL = 1;
	static final int MENSUAL = 2;
	static final int ANUAL = 3;

	private static final String[] MESES = { "ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct",
			"nov", "dic" };
	private static final Pattern CAMPO = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\\[[^\\]]*\\]|-?\\d+)");

	/** Precios por par "idProducto-idMercado", ordenados por fecha. */
	private final Map<String, TreeMap<LocalDate, Double>> precios = new HashMap<>();
	private LocalDate ultimaFecha = LocalDate.MIN;
	private final String autorizacion;

	public ServicioPrecios(Path archivo, String usuario, String clave) throws IOException {
		List<String> lineas = Files.readAllLines(archivo, StandardCharsets.UTF_8);
		for (String linea : lineas.subList(1, lineas.size())) {
			String[] campos = linea.split(";");
			LocalDate fecha = LocalDate.parse(campos[0]);
			precios.computeIfAbsent(campos[1] + "-" + campos[2], k -> new TreeMap<>()).put(fecha,
					Double.parseDouble(campos[3]));
			if (fecha.isAfter(ultimaFecha)) {
				ultimaFecha = fecha;
			}
		}
		autorizacion = "Basic " + Base64.getEncoder()
				.encodeToString((usuario + ":" + clave).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts the service on 127.0.0.1 at the given port and returns the running server.
	 */
	public static HttpServer iniciar(int puerto, Path archivo, String usuario, String clave) throws IOException {
		ServicioPrecios servicio = new ServicioPrecios(archivo, usuario, clave);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		server.createContext("/sipsa-servicios/Servicios/Producto/consultaPorProducto",
				e -> servicio.atender(e, "idProducto", "idsMercados", true));
		server.createContext("/sipsa-servicios/Servicios/Mercado/consultaPorMercado",
				e -> servicio.atender(e, "idMercado", "idsProductos", false));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
		Path archivo = Paths.get(args.length > 1 ? args[1] : "stubs/precios.csv");
		iniciar(puerto, archivo, USUARIO, CLAVE);
		System.out.println("Servicio de precios en http://127.0.0.1:" + puerto + "/sipsa-servicios/Servicios");
	}

	private void atender(HttpExchange intercambio, String campoPrincipal, String campoElementos,
			boolean porProducto) throws IOException {
		try {
			if (!"POST".equals(intercambio.getRequestMethod())) {
				responder(intercambio, 405, "");
			} else if (!autorizacion.equals(intercambio.getRequestHeaders().getFirst("Authorization"))) {
				responder(intercambio, 401, "");
			} else {
				Map<String, String> entrada = leerCampos(
						new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				int periodo = Integer.parseInt(entrada.get("idTipoPeriodo"));
				String principal = entrada.get(campoPrincipal);
				Map<Integer, TreeMap<LocalDate, Double>> series = new LinkedHashMap<>();
				for (String elemento : entrada.get(campoElementos).replaceAll("[\\[\\]\\s]", "").split(",")) {
					if (!elemento.isEmpty()) {
						String par = porProducto ? principal + "-" + elemento : elemento + "-" + principal;
						series.put(Integer.parseInt(elemento), precios.get(par));
					}
				}
				List<LocalDate> eje = ejeComun(series.values(), periodo);
				StringBuilder respuesta = new StringBuilder("[");
				for (Map.Entry<Integer, TreeMap<LocalDate, Double>> serie : series.entrySet()) {
					for (String punto : puntos(serie.getValue(), periodo, serie.getKey(), eje)) {
						respuesta.append(respuesta.length() > 1 ? "," : "").append(punto);
					}
				}
				responder(intercambio, 200, respuesta.append("]").toString());
			}
		} catch (RuntimeException e) {
			responder(intercambio, 400, "");
		}
	}

	private static Map<String, String> leerCampos(String json) {
		Map<String, String> campos = new HashMap<>();
		Matcher m = CAMPO.matcher(json);
		while (m.find()) {
			campos.put(m.group(1), m.group(2));
		}
		return campos;
	}

	/**
	 * The shared axis of a MENSUAL or ANUAL answer: the days of the latest month (MENSUAL) or the
	 * months of the latest twelve, as their first day (ANUAL), on which every series that has prices
	 * in that period has one. The app places these points by their order, so all lines must cover the
	 * same days or months.
	 */
	List<LocalDate> ejeComun(Collection<TreeMap<LocalDate, Double>> series, int periodo) {
		YearMonth ultimo = YearMonth.from(ultimaFecha);
		LocalDate desde = periodo == ANUAL ? ultimo.minusMonths(11).atDay(1) : ultimo.atDay(1);
		TreeSet<LocalDate> eje = null;
		for (TreeMap<LocalDate, Double> serie : series) {
			TreeSet<LocalDate> propias = new TreeSet<>();
			if (serie != null) {
				for (LocalDate fecha : serie.subMap(desde, true, ultimo.atEndOfMonth(), true).keySet()) {
					propias.add(periodo == ANUAL ? fecha.withDayOfMonth(1) : fecha);
				}
			}
			if (propias.isEmpty()) {
				continue;
			}
			if (eje == null) {
				eje = propias;
			} else {
				eje.retainAll(propias);
			}
		}
		return eje == null ? new ArrayList<>() : new ArrayList<>(eje);
	}

	/**
	 * The points of one element: SEMANAL the days of the latest week in the data (posicionX 1 to 7,
	 * Monday to Sunday), MENSUAL the days of the shared axis (posicionX 1 to their count) and ANUAL
	 * the monthly averages of its months (posicionX is the slot, the newest in 12), both newest
	 * first. precioActual is the element's latest price. An element without prices gives no points.
	 */
	List<String> puntos(TreeMap<LocalDate, Double> serie, int periodo, int idElemento, List<LocalDate> eje) {
		List<String> puntos = new ArrayList<>();
		if (serie == null) {
			return puntos;
		}
		double actual = serie.lastEntry().getValue();
		if (periodo == SEMANAL) {
			LocalDate lunes = ultimaFecha.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			serie.subMap(lunes, true, lunes.plusDays(6), true).forEach((fecha, precio) -> puntos.add(punto(periodo,
					fecha.getDayOfWeek().getValue(), precio, idElemento, actual, fecha.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))));
		} else if (periodo == MENSUAL) {
			for (int j = eje.size() - 1; j >= 0; j--) {
				LocalDate fecha = eje.get(j);
				if (serie.containsKey(fecha)) {
					puntos.add(punto(periodo, j + 1, serie.get(fecha), idElemento, actual,
							fecha.format(DateTimeFormatter.ofPattern("dd/MM"))));
				}
			}
		} else if (periodo == ANUAL) {
			for (int j = eje.size() - 1; j >= 0; j--) {
				YearMonth mes = YearMonth.from(eje.get(j));
				Map<LocalDate, Double> delMes = serie.subMap(mes.atDay(1), true, mes.atEndOfMonth(), true);
				if (!delMes.isEmpty()) {
					double promedio = delMes.values().stream().mapToDouble(Double::doubleValue).average().getAsDouble();
					puntos.add(punto(periodo, 12 - (eje.size() - 1 - j), Math.round(promedio), idElemento, actual,
							MESES[mes.getMonthValue() - 1] + "/" + (mes.getYear() % 100)));
				}
			}
		}
		return puntos;
	}

	private static String punto(int periodo, int x, double y, int idElemento, double actual, String label) {
		return String.format(java.util.Locale.ROOT,
				"{\"idTipoPeriodo\":%d,\"posicionX\":%d,\"posicionY\":%.1f,\"idElemento\":%d,\"precioActual\":%.1f,\"label\":\"%s\"}",
				periodo, x, y, idElemento, actual, label);
	}

	private static void responder(HttpExchange intercambio, int estado, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "application/json");
		intercambio.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(bytes);
			}
		}
		intercambio.close();
	}
}
