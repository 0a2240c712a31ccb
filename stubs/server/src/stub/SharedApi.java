/*
 * Stand-in routes of the shared pieces: the consulting fields that the 咨询领域 filter panel (ViewAll) offers.
 * Consultant rows elsewhere refer to these ids (comma-joined as categoryId in the consultant queries).
 */
package stub;

public class SharedApi {

    public static void register() {
        StubServer.get("api/System/GetCategoryList", req -> StubServer.ok(StubServer.store.table("categories")));
    }
}
