// Stand-in host (not the real repository's webscript runtime): serves each @WebScript bean's @Uri methods over
// HTTP on 127.0.0.1 at /alfresco/service + baseUri + uri, with Basic auth (the user name is taken as given; there is
// no sign-in service), the administrator check of @Authentication(ADMIN), the @RequestBody read with Jackson and
// the call run in a transaction as that user; the request's headers reach the FeatureFlagRouter.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dynamicextensionsalfresco.webscripts.annotations.Authentication;
import com.github.dynamicextensionsalfresco.webscripts.annotations.AuthenticationType;
import com.github.dynamicextensionsalfresco.webscripts.annotations.Uri;
import com.github.dynamicextensionsalfresco.webscripts.annotations.WebScript;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eu.xenit.alfred.edge.featureflags.FeatureFlagRouter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.extensions.webscripts.WebScriptResponse;
import org.springframework.web.bind.annotation.RequestBody;

public class WebScripts {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebScripts.class);
    private static final String SERVICE = "/alfresco/service";

    /** A webscript method with its bean. */
    private static final class Route {
        final Object bean;
        final Method method;
        final String httpMethod;

        Route(Object bean, Method method, String httpMethod) {
            this.bean = bean;
            this.method = method;
            this.httpMethod = httpMethod;
        }
    }

    /** The response a webscript writes: its status and body. */
    private static final class Response implements WebScriptResponse {
        int status = 200;
        final StringWriter body = new StringWriter();

        @Override
        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public Writer getWriter() {
            return body;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Host host;
    private final HttpServer server;

    public WebScripts(Host host, Iterable<Object> webScriptBeans, int port) throws IOException {
        this.host = host;
        for (Object bean : webScriptBeans) {
            WebScript webScript = bean.getClass().getAnnotation(WebScript.class);
            for (Method method : bean.getClass().getMethods()) {
                Uri uri = method.getAnnotation(Uri.class);
                for (String value : uri == null ? new String[0] : uri.value()) {
                    String path = (SERVICE + "/" + webScript.baseUri() + "/" + value).replaceAll("/+", "/");
                    // Routes are keyed by path alone, so a URI declared for two HTTP methods keeps
                    // only the last registered and the other method gets 405, whereas Alfresco
                    // dispatches on path and method together.
                    routes.put(path, new Route(bean, method, uri.method().name()));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SERVICE + "/", this::handle);
        server.start();
        LOGGER.info("Serving webscripts {} on http://127.0.0.1:{}", routes.keySet(), getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Only the exact path is matched; URI template variables such as {id} never match here,
        // unlike the Alfresco webscript runtime, which binds them.
        Route route = routes.get(exchange.getRequestURI().getPath());
        String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
        if (route == null) {
            reply(exchange, 404, "No webscript at " + exchange.getRequestURI().getPath());
        } else if (!route.httpMethod.equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "Method not allowed: " + exchange.getRequestMethod());
        } else if (user == null) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Alfresco\"");
            reply(exchange, 401, "Authentication required");
        } else if (requiresAdmin(route) && !Users.isAdmin(user)) {
            reply(exchange, 403, "User " + user + " is not an administrator");
        } else {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            byte[] body = exchange.getRequestBody().readAllBytes();
            Response response = new Response();
            FeatureFlagRouter.setRequestHeaders(headers);
            try {
                host.inTransaction(user, () -> invoke(route, arguments(route.method, body, response)));
                reply(exchange, response.status, response.body.toString());
            } catch (RuntimeException e) {
                LOGGER.error("Webscript {} failed", exchange.getRequestURI(), e);
                reply(exchange, 500, String.valueOf(e.getMessage()));
            } finally {
                FeatureFlagRouter.setRequestHeaders(null);
            }
        }
    }

    private static Object invoke(Route route, Object[] arguments) throws Exception {
        try {
            return route.method.invoke(route.bean, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private Object[] arguments(Method method, byte[] body, WebScriptResponse response) throws IOException {
        Parameter[] parameters = method.getParameters();
        Object[] arguments = new Object[parameters.length];
        // Only @RequestBody and WebScriptResponse parameters are filled; any other parameter, such
        // as a request parameter or the request itself, is passed as null, unlike Dynamic
        // Extensions, which resolves those too.
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].isAnnotationPresent(RequestBody.class)) {
                arguments[i] = objectMapper.readValue(body, parameters[i].getType());
            } else if (parameters[i].getType() == WebScriptResponse.class) {
                arguments[i] = response;
            }
        }
        return arguments;
    }

    private static boolean requiresAdmin(Route route) {
        Authentication authentication = route.bean.getClass().getAnnotation(Authentication.class);
        return authentication != null && authentication.value() == AuthenticationType.ADMIN;
    }

    /** The user name of a Basic authorization header, or null. */
    private static String user(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8);
        String user = credentials.split(":", 2)[0];
        return user.isEmpty() ? null : user;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

