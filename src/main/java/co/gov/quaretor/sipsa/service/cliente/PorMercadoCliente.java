/*
 * Declares the market price query. preciosMercados posts a PorMercadoEntradaDTO to
 * consultaPorMercado under the Mercado root and reads back a PorMercadoDTO array through the
 * Jackson JSON converter. getRestTemplate exposes the template behind it so callers can adjust it.
 */
package co.gov.quaretor.sipsa.service.cliente;

import co.gov.quaretor.sipsa.dto.PorMercadoDTO;
import co.gov.quaretor.sipsa.dto.PorMercadoEntradaDTO;

import com.googlecode.androidannotations.annotations.rest.Post;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(rootUrl = "http://servicios.example:8001/sipsa-servicios/Servicios/Mercado", converters = { MappingJacksonHttpMessageConverter.class })
public interface PorMercadoCliente {

	@Post("/consultaPorMercado")
	PorMercadoDTO[] preciosMercados(PorMercadoEntradaDTO entra);

	RestTemplate getRestTemplate();

}
