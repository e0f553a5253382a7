/*
 * Converts a repository response into a ContentResponse, folding its codes into fewer categories
 * and keeping the message.
 */
package de.dranevan.content;

import de.dranevan.content.contentrepository.CrResponse;

public class CrResponseMapper {

  public static ContentResponse mapToContentResponse(CrResponse crResponse) {
    ContentResponse.Code contentCode;

    // Unauthorized is reported as no internet, not-found and server errors both become connection
    // errors, and any other code becomes unknown.
    switch (crResponse.getCode()) {
      case OK:
        contentCode = ContentResponse.Code.OK;
        break;
      case CANCELLED:
        contentCode = ContentResponse.Code.CANCELLED;
        break;
      case ERROR_UNAUTHORIZED:
      case ERROR_NO_INTERNET:
        contentCode = ContentResponse.Code.ERROR_NO_INTERNET;
        break;
      case ERROR_NOT_FOUND:
      case ERROR_SERVER:
        contentCode = ContentResponse.Code.ERROR_CONNECTION;
        break;
      default:
        contentCode = ContentResponse.Code.ERROR_UNKNOWN;
        break;
    }

    return new ContentResponse(contentCode, crResponse.getMessage());
  }

}
