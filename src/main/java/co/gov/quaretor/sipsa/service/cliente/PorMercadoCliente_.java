/*
 * Implements PorMercadoCliente. The constructor builds a RestTemplate, adds a Jackson converter
 * and fixes the Mercado root URL. Each preciosMercados call posts the input DTO to
 * consultaPorMercado and returns the body decoded as a PorMercadoDTO array. Anything registered on
 * the template returned by getRestTemplate applies to every later call.
 */
package co.gov.quaretor.sipsa.service.cliente;

import co.gov.quaretor.sipsa.dto.PorMercadoDTO;
import co.gov.quaretor.sipsa.dto.PorMercadoEntradaDTO;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * <b>Cliente Rest para la comunicaci√≥n con los servicios web</b>
 * 
 * 
 */
public class PorMercadoCliente_ implements PorMercadoCliente {
	private RestTemplate restTemplate;

	private String rootUrl;

	public PorMercadoCliente_() {

		restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(
				new MappingJacksonHttpMessageConverter());
		rootUrl = "http://servicios.example:8001/sipsa-servicios/Servicios/Mercado";
	}

	@Override
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	@Override
	public PorMercadoDTO[] preciosMercados(PorMercadoEntradaDTO entra) {

		// Starts empty; an Authorization header appears only if an interceptor such as
		// AuthInterceptor is added to getRestTemplate.
		HttpHeaders httpHeaders = new HttpHeaders();
		// the request object that contains both the posted object and the
		// headers
		HttpEntity<PorMercadoEntradaDTO> requestEntity = new HttpEntity<PorMercadoEntradaDTO>(
				entra, httpHeaders);

		ResponseEntity<PorMercadoDTO[]> responseEntity = restTemplate.exchange(
				rootUrl.concat("/consultaPorMercado"), HttpMethod.POST,
				requestEntity, PorMercadoDTO[].class);

		// With default error handling, error statuses throw inside exchange before this point.
		return responseEntity.getBody();
	}
}
