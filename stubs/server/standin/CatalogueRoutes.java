/*
 * Registers request handlers on the given ServerStandIn that build catalogue and branch replies
 * from the server's shared data, which is read again on each call. One instance is shared by every
 * handler, and register sets its server field straight after construction. Its helpers find
 * entries in the data arrays by scanning for a matching Id or ParentId, cut lists into pages and
 * turn raw entries into reply models. Category models nest: given a positive itemsCount, a
 * category gets its sub-categories as models built with itemsCount 0, which carry no product or
 * sub-category arrays, and gets up to itemsCount products only when it has no sub-categories. The
 * home reply builds its sections from the first root category alone, and the list handlers report
 * the total count taken before paging.
 */
package standin;

/*
 * Part of the server stand-in (see ServerStandIn): the catalogue and the branches. Answers are made
 * from "catalogue" in stubs/server/catalogue.json: root categories have ParentId null; a category
 * with IsMostPopular holds the brand's most popular products; names follow the UserLanguage header
 * (1 Arabic, 2 English); lists are paged by pageNumber with catalogue.pageSize entries a page.
 */

import static standin.ServerStandIn.name;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CatalogueRoutes {

    private CatalogueRoutes() {
    }

    static void register(ServerStandIn server) {
        CatalogueRoutes c = new CatalogueRoutes();
        c.server = server;
        server.route("GET Home/GetHome", r -> {
            List<JsonObject> roots = c.children(null);
            JsonArray rootModels = new JsonArray();
            for (JsonObject root : roots) {
                JsonObject model = new JsonObject();
                model.addProperty("Id", root.get("Id").getAsInt());
                model.addProperty("Name", name(root, r));
                model.addProperty("BackgroundImageUrl", server.imageUrl(root.get("BackgroundImageUrl").getAsString()));
                rootModels.add(model);
            }
            JsonArray sliders = new JsonArray();
            for (JsonElement e : c.catalogue().getAsJsonArray("sliders")) {
                JsonObject slider = e.getAsJsonObject().deepCopy();
                slider.addProperty("ImageUrl", server.imageUrl(slider.get("ImageUrl").getAsString()));
                JsonObject product = c.find("products", slider.get("ProductItemId").getAsInt());
                if (product != null) {
                    slider.addProperty("ProductName", name(product, r));
                }
                sliders.add(slider);
            }
            int itemsCount = c.number(r, "itemsCount", c.pageSize());
            return ServerStandIn.reply(true, "HomeSliders", sliders, "RootCategories", rootModels,
                    "CategoryModel", roots.isEmpty() ? new JsonArray() : c.sections(roots.get(0), itemsCount, r));
        });
        server.route("GET Home/GetCategoryItems", r -> {
            JsonObject category = c.find("categories", c.number(r, "categoryId", 0));
            if (category == null) {
                return ServerStandIn.error(404, "No such category");
            }
            return ServerStandIn.reply(true, "CategoryModel", c.sections(category, c.number(r, "itemsCount", c.pageSize()), r));
        });
        server.route("GET Category/GetBrandCategories", r -> c.categoryPage(c.brandCategories(r), r));
        server.route("GET Category/GetCustomerBrandCategories", r -> {
            server.user(r);
            return c.categoryPage(c.brandCategories(r), r);
        });
        server.route("GET Category/GetSubCategories", r ->
                c.categoryPage(c.children(c.number(r, "parentCategoryId", 0)), r));
        server.route("GET Product/GetCategoryItemsByCity", r -> {
            JsonObject category = c.find("categories", c.number(r, "categoryId", 0));
            return c.productPage(category == null ? new ArrayList<>() : c.products(category), r);
        });
        server.route("GET Product/GetMostPopularItems", r ->
                c.productPage(c.brand(r) ? c.mostPopular() : new ArrayList<>(), r));
        server.route("GET Branch/GetBranchesByBrandId", r -> {
            List<JsonObject> branches = c.brand(r) ? c.list("branches") : new ArrayList<>();
            JsonArray page = new JsonArray();
            for (JsonObject branch : c.page(branches, r)) {
                JsonObject model = new JsonObject();
                model.addProperty("Id", branch.get("Id").getAsInt());
                model.addProperty("Name", name(branch, r));
                model.addProperty("ImageUrl", server.imageUrl(branch.getAsJsonArray("Images").get(0).getAsString()));
                page.add(model);
            }
            return ServerStandIn.reply(true, "TotalNumberofResult", branches.size(), "BranchModel", page);
        });
        server.route("GET Branch/GetBranchDetails", r -> {
            JsonObject branch = c.find("branches", c.number(r, "branchId", 0));
            if (branch == null) {
                return ServerStandIn.error(404, "No such branch");
            }
            JsonObject model = new JsonObject();
            model.addProperty("Name", name(branch, r));
            model.addProperty("Description", branch.get("Description").getAsString());
            model.addProperty("Mobile", branch.get("Phone").getAsString());
            model.addProperty("Latitude", branch.get("Latitude").getAsDouble());
            model.addProperty("Longitude", branch.get("Longitude").getAsDouble());
            model.addProperty("OpeningHours", branch.get("WorkingHours").getAsString());
            model.addProperty("Address", branch.get("Address").getAsString());
            JsonArray images = new JsonArray();
            for (JsonElement image : branch.getAsJsonArray("Images")) {
                JsonObject imageModel = new JsonObject();
                imageModel.addProperty("ImageUrl", server.imageUrl(image.getAsString()));
                images.add(imageModel);
            }
            model.add("BranchImageModel", images);
            return model;
        });
    }

    private ServerStandIn server;

    private JsonObject catalogue() {
        return server.data.getAsJsonObject("catalogue");
    }

    private int pageSize() {
        return catalogue().get("pageSize").getAsInt();
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String key, int id) {
        for (JsonObject o : list(key)) {
            if (o.get("Id").getAsInt() == id) {
                return o;
            }
        }
        return null;
    }

    /** The categories whose ParentId is parentId (null for the root categories), in data order. */
    private List<JsonObject> children(Integer parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject category : list("categories")) {
            JsonElement parent = category.get("ParentId");
            if (parentId == null ? parent.isJsonNull() : !parent.isJsonNull() && parent.getAsInt() == parentId) {
                out.add(category);
            }
        }
        return out;
    }

    private static boolean mostPopular(JsonObject category) {
        return category.has("IsMostPopular") && category.get("IsMostPopular").getAsBoolean();
    }

    private List<JsonObject> mostPopular() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject product : list("products")) {
            if (product.get("IsMostPopular").getAsBoolean()) {
                out.add(product);
            }
        }
        return out;
    }

    /** A category's own products; the most popular category holds the brand's most popular ones. */
    private List<JsonObject> products(JsonObject category) {
        if (mostPopular(category)) {
            return mostPopular();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject product : list("products")) {
            if (product.get("CategoryId").getAsInt() == category.get("Id").getAsInt()) {
                out.add(product);
            }
        }
        return out;
    }

    /** The shop has one brand, 1. */
    private boolean brand(ServerStandIn.Request r) {
        return "1".equals(r.query("brandId"));
    }

    private List<JsonObject> brandCategories(ServerStandIn.Request r) {
        return brand(r) ? children(null) : new ArrayList<>();
    }

    private int number(ServerStandIn.Request r, String name, int fallback) {
        String value = r.query(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /** The entries of page pageNumber (from 1). */
    private List<JsonObject> page(List<JsonObject> all, ServerStandIn.Request r) {
        int from = Math.max(0, (number(r, "pageNumber", 1) - 1) * pageSize());
        return all.subList(Math.min(from, all.size()), Math.min(from + pageSize(), all.size()));
    }

    /** A category in the CategoryModel shape; with its sub-categories, or with up to itemsCount products. */
    private JsonObject category(JsonObject category, int itemsCount, ServerStandIn.Request r) {
        List<JsonObject> children = children(category.get("Id").getAsInt());
        JsonObject model = new JsonObject();
        model.addProperty("Id", category.get("Id").getAsInt());
        model.addProperty("Name", name(category, r));
        model.addProperty("BackgroundImageUrl", server.imageUrl(category.get("BackgroundImageUrl").getAsString()));
        model.addProperty("HasSubCategory", !children.isEmpty());
        model.addProperty("IsMostPopular", mostPopular(category));
        model.addProperty("CanBeOrdered", true);
        if (itemsCount > 0) {
            JsonArray subCategories = new JsonArray();
            for (JsonObject child : children) {
                subCategories.add(category(child, 0, r));
            }
            JsonArray products = new JsonArray();
            if (children.isEmpty()) {
                for (JsonObject product : products(category)) {
                    if (products.size() < itemsCount) {
                        products.add(product(server, product, r));
                    }
                }
            }
            model.add("SubItemCategoreis", subCategories);
            model.add("ProductItem", products);
        }
        return model;
    }

    /** The home sections of a root category: each sub-category, or the category itself when it has none. */
    private JsonArray sections(JsonObject root, int itemsCount, ServerStandIn.Request r) {
        List<JsonObject> children = children(root.get("Id").getAsInt());
        if (children.isEmpty()) {
            children.add(root);
        }
        JsonArray sections = new JsonArray();
        for (JsonObject child : children) {
            sections.add(category(child, itemsCount, r));
        }
        return sections;
    }

    /** A product in the ProductItems shape; OfferPrice 0 means no offer. */
    static JsonObject product(ServerStandIn server, JsonObject product, ServerStandIn.Request r) {
        JsonObject model = new JsonObject();
        model.addProperty("Id", product.get("Id").getAsInt());
        model.addProperty("Name", name(product, r));
        model.addProperty("Description", product.get("Description").getAsString());
        model.addProperty("CategoryId", product.get("CategoryId").getAsInt());
        model.addProperty("IsMostPopular", product.get("IsMostPopular").getAsBoolean());
        model.addProperty("HasOptions", product.getAsJsonArray("Options").size() > 0);
        model.addProperty("HasOnlineOrdering", true);
        model.addProperty("ImageUrl", server.imageUrl(product.get("ImageUrl").getAsString()));
        JsonArray prices = new JsonArray();
        for (JsonElement e : product.getAsJsonArray("Prices")) {
            JsonObject price = e.getAsJsonObject();
            JsonObject priceModel = new JsonObject();
            priceModel.addProperty("Id", price.get("Id").getAsInt());
            priceModel.addProperty("Size", price.get("Size").getAsString());
            priceModel.addProperty("Price", price.get("Price").getAsDouble());
            priceModel.addProperty("OfferPrice", price.get("OfferPrice").isJsonNull() ? 0.0 : price.get("OfferPrice").getAsDouble());
            priceModel.addProperty("CurrancyDisplayName", price.get("CurrancyDisplayName").getAsString());
            prices.add(priceModel);
        }
        model.add("ProductItemPrices", prices);
        return model;
    }

    private Object categoryPage(List<JsonObject> categories, ServerStandIn.Request r) {
        JsonArray page = new JsonArray();
        for (JsonObject category : page(categories, r)) {
            page.add(category(category, 0, r));
        }
        return ServerStandIn.reply(true, "CanOrder", true, "TotalNumberofResult", categories.size(), "CategoryModel", page);
    }

    private Object productPage(List<JsonObject> products, ServerStandIn.Request r) {
        JsonArray page = new JsonArray();
        for (JsonObject product : page(products, r)) {
            page.add(product(server, product, r));
        }
        return ServerStandIn.reply(true, "TotalNumberofResult", products.size(), "ProductItems", page);
    }
}
