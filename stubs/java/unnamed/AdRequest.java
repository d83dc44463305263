// Stand-in for Google Mobile Ads' AdRequest (not served): an empty request that asks for nothing.
package unnamed;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

    // Second name of Builder used by some callers.
    public static class AdRequestBuilder extends Builder {
    }
}
