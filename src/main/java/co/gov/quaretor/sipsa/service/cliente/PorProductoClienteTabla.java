/*
 * Declares the same product query as PorProductoCliente as a separate type: a POST of
 * PorProductoEntradaDTO to consultaPorProducto under the Producto root, answered as a
 * PorProductoDTO array through Jackson. Its implementation is PorProductoClienteTabla_.
 */
package co.gov.quaretor.sipsa.service.cliente;

import co.gov.quaretor.sipsa.dto.PorProductoDTO;
import co.gov.quaretor.sipsa.dto.PorProductoEntradaDTO;

import com.googlecode.androidannotations.annotations.rest.Post;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(rootUrl = "http://servicios.example:8001/sipsa-servicios/Servicios/Producto", converters = { MappingJacksonHttpMessageConverter.class })
public interface PorProductoClienteTabla {

	@Post("/consultaPorProducto")
	PorProductoDTO[] preciosProductos(PorProductoEntradaDTO entra);

	RestTemplate getRestTemplate();

}
