package co.gov.quaretor.sipsa.service;

/**
 * Clase que contiene las constantes relacionadas a los servicios
 * web.
 *
 */
public class ConstantesServicios {
	
	/**
	 * Usuario requerido por el servicio
	 */
	public static final String USER = "apache";
	
	/**
	 * Password requerido por el servicio
	 */
	public static final String PASSWORD = "SERVICE_PASSWORD";
	
	/**
	 * Tiempo maximo de conexion en milisegundos
	 */
	public static final int CONNECT_TIMEOUT = 3000;
	
	/**
	 * Tiempo maximo de lectura en milisegundos
	 */
	public static final int READ_TIMEOUT = 6000;
	
	public static final String ROOT_URL = "http://servicios.example:8001/sipsa-servicios/Servicios";
	
}
