/*
 * Implements PorProductoClienteTabla with one RestTemplate per instance. The constructor adds a
 * Jackson converter and fixes the Producto root URL. Each preciosProductos call wraps the input in
 * an entity with empty headers, posts it to consultaPorProducto and returns the decoded array.
 */
package co.gov.quaretor.sipsa.service.cliente;

import co.gov.quaretor.sipsa.dto.PorProductoDTO;
import co.gov.quaretor.sipsa.dto.PorProductoEntradaDTO;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PorProductoClienteTabla_ implements PorProductoClienteTabla {
	private RestTemplate restTemplate;

	private String rootUrl;

	public PorProductoClienteTabla_() {

		restTemplate = new RestTemplate();
		// Appended to the template's existing converter list, so the DTO can be written as JSON
		// and the array read back from JSON.
		restTemplate.getMessageConverters().add(
				new MappingJacksonHttpMessageConverter());
		rootUrl = "http://servicios.example:8001/sipsa-servicios/Servicios/Producto";
	}

	@Override
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	@Override
	public PorProductoDTO[] preciosProductos(PorProductoEntradaDTO entra) {

		HttpHeaders httpHeaders = new HttpHeaders();
		// the request object that contains both the posted object and the
		// headers
		HttpEntity<PorProductoEntradaDTO> requestEntity = new HttpEntity<PorProductoEntradaDTO>(
				entra, httpHeaders);

		ResponseEntity<PorProductoDTO[]> responseEntity = restTemplate
				.exchange(rootUrl.concat("/consultaPorProducto"),
						HttpMethod.POST, requestEntity, PorProductoDTO[].class);

		// With the template's default error handling, exchange throws on error statuses, so this
		// line only sees a successful response body.
		return responseEntity.getBody();
	}
}
