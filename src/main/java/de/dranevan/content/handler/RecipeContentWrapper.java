/*
 * Turns the JSON string in a content's details meta entry into typed recipe data: the constructor
 * stores that string and calls parseDetails, which fills the fields read by the getters. Nested
 * JSON becomes the inner holder classes: servings hold serving parts and parts hold items, while
 * instructions, overview, share, cooking time and nutrition data each get their own holder.
 * Parsing runs top to bottom inside one try block, so the first exception stops it and every later
 * field keeps its previous value. Absent data shows as null, or as -1 for numbers.
 */
package de.dranevan.content.handler;

import android.util.Log;

import de.dranevan.content.Content;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeContentWrapper extends BaseContentWrapper {

	private static final String LOG_TAG = "RECIPE_CONTENT_WRAPPER";
	
	private String details = null;
	
	/**
	 * These fields start unset and only parseDetails writes them. Lists stay null rather than
	 * empty when the JSON array is empty.
	 */
	private String recipeKey = null;
	private String recipeTitle = null;
	private String description = null;
	private ArrayList<RecipeServing> servings = null;
	private ArrayList<RecipeStep> instructions = null;
	private String imageUrl = null;
	private String videoUrl = null;
	private Tagset tagset = null;
	private ArrayList<OverviewPart> overview = null;
	private RecipeShare recipeShare = null;
	/**
	 * -1 means no difficulty was parsed.
	 */
	private int difficulty = -1;
	private CookingTime cookingTime = null;
	private Nutritions nutritions = null;
	
	/**
	 * Parsing runs only when content is non-null; with null content every field keeps its default.
	 */
	public RecipeContentWrapper(Content content) {
		super(content);
		if (content != null) {
			setDetails(content.getMeta().get("details"));
			
			
			parseDetails();
		}
	}

	public String getRecipeKey() {
		return recipeKey;
	}

	public String getRecipeTitle() {
		return recipeTitle;
	}
	
	/**
	 * Overrides the base getter with the description parsed from details, which is null if the
	 * JSON had none.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	public ArrayList<RecipeServing> getServings() {
		return servings;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public RecipeShare getRecipeShare() {
		return recipeShare;
	}

	public ArrayList<RecipeStep> getInstructions() {
		return instructions;
	}

	public Tagset getTagset() {
		return tagset;
	}

	public ArrayList<OverviewPart> getOverview() {
		return overview;
	}

	public CookingTime getCookingTime() {
		return cookingTime;
	}
	
	public Nutritions getNutritions() {
		return nutritions;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Each field is written only when its key is present and not JSON null, so calling this again
	 * after setDetails keeps the old values for keys the new JSON lacks. Any exception, including
	 * one from details that are not a JSON object, is logged and ends parsing early.
	 */
	public void parseDetails() {
		try {
			JSONObject jsonDetails = new JSONObject(details);
			
			if (!jsonDetails.isNull("recipeKey")) {
				// isNull is false here, so the blank fallback is never used. Non-string values are
				// coerced, so 42 becomes "42".
				recipeKey = jsonDetails.optString("recipeKey", " ");
			}
			
			if (!jsonDetails.isNull("recipeTitle")) {
				recipeTitle = jsonDetails.optString("recipeTitle", " ");
			}
			
			if (!jsonDetails.isNull("description")) {
				description = jsonDetails.optString("description", " ");
			}
			
			if (!jsonDetails.isNull("servings")) {
				// This is a direct cast, so a servings value that is not an array throws
				// ClassCastException. The catch below handles it, and instructions and everything
				// after are then skipped.
				JSONArray servingsArray = (JSONArray) jsonDetails.get("servings");
				
				// servings is an array of arrays, and each inner array lists serving parts:
				// [[{label, items}]] gives one serving with one part.
				if (servingsArray.length() > 0) {
					ArrayList<RecipeServing> servingList = new ArrayList<RecipeContentWrapper.RecipeServing>();
					
					for (int i = 0; i < servingsArray.length(); i++) {
						RecipeServing serving = new RecipeServing();
						
						JSONArray servingPartsArray = servingsArray.getJSONArray(i);
						
						// An empty inner array still adds a serving, with servingParts left null.
						if (servingPartsArray.length() > 0) {
							ArrayList<RecipeServingPart> servingParts = new ArrayList<RecipeContentWrapper.RecipeServingPart>();
							
							for (int j = 0; j < servingPartsArray.length(); j++) {
								RecipeServingPart part = new RecipeServingPart();
								
								JSONObject servingPartObject = servingPartsArray.getJSONObject(j);
								
								if (!servingPartObject.isNull("label")) {
									part.label = servingPartObject.optString("label",null);
								}
								
								if (!servingPartObject.isNull("items")) {
									JSONArray itemArray = servingPartObject.getJSONArray("items");
									
									if (itemArray.length() > 0) {
										ArrayList<RecipeItem> items = new ArrayList<RecipeContentWrapper.RecipeItem>();
										
										for (int k = 0; k < itemArray.length(); k++) {
											RecipeItem item = new RecipeItem();
											
											JSONObject itemObject = itemArray.getJSONObject(k);
											
											if (!itemObject.isNull("amount")) {
												item.amount = itemObject.optString("amount",null);
											}
											
											if (!itemObject.isNull("title")) {
												item.title = itemObject.optString("title",null);
											}
											
											if (!itemObject.isNull("product")) {
												// product must be an object and only its id is kept;
												// a non-object value throws and ends parsing.
												item.productId = itemObject.getJSONObject("product").optString("id",null);
											}
											
											items.add(item);
										}

										part.items = items;
									}
								}
								
								servingParts.add(part);
							}

							serving.servingParts = servingParts;
						}
						
						servingList.add(serving);
					}
					
					servings = servingList;
				}
			}
			
			if (!jsonDetails.isNull("instructions")) {
				Object instructionsRaw = jsonDetails.get("instructions");
				
				// Unlike servings, a non-array instructions value is skipped without ending
				// parsing.
				if (instructionsRaw instanceof JSONArray) {
					JSONArray instructionsArray = (JSONArray) instructionsRaw;
					
					if (instructionsArray.length() > 0) {
						ArrayList<RecipeStep> steps = new ArrayList<RecipeContentWrapper.RecipeStep>();
						
						for (int i = 0; i < instructionsArray.length(); i++) {
							RecipeStep step = new RecipeStep();
							
							JSONObject instructionObject = instructionsArray.getJSONObject(i);
							
							if (!instructionObject.isNull("title")) {
								step.title = instructionObject.optString("title", null);
							}
							
							if (!instructionObject.isNull("text")) {
								step.text = instructionObject.optString("text", null);
							}
							
							if (!instructionObject.isNull("image")) {
								step.image = instructionObject.optString("image", null);
							}
							
							if (!instructionObject.isNull("tags")) {
								Object tagsRaw = instructionObject.get("tags");
								
								if (tagsRaw != null && tagsRaw instanceof JSONArray) {
									JSONArray tagsArray = (JSONArray) tagsRaw;
									
									ArrayList<String> tags = new ArrayList<String>();
									
									for (int j = 0; j < tagsArray.length(); j++) {
										// getString coerces each element, so [1, "a"] becomes "1"
										// and "a".
										tags.add(tagsArray.getString(j));
									}
									
									step.tags = tags;
								}
							}
							
							steps.add(step);
						}
						
						instructions = steps;
					}
				}
			}
			
			if (!jsonDetails.isNull("image")) {
				imageUrl = jsonDetails.optString("image", " ");	
			}
			
			if (!jsonDetails.isNull("video")) {
				videoUrl = jsonDetails.optString("video", " ");	
			}
			
			if (!jsonDetails.isNull("tagset")) {
				// TODO: Tagset array fehlt noch
			}
			
			if (!jsonDetails.isNull("overview")) {
				Object overviewRaw = jsonDetails.get("overview");
				
				if (overviewRaw instanceof JSONArray) {
					JSONArray overviewArray = (JSONArray) overviewRaw;
					
					if (overviewArray.length() > 0) {
						ArrayList<OverviewPart> overviewParts = new ArrayList<RecipeContentWrapper.OverviewPart>();
						
						for (int i = 0; i < overviewArray.length(); i++) {
							OverviewPart part = new OverviewPart();
							
							JSONObject overviewObject = overviewArray.getJSONObject(i);
							
							if (!overviewObject.isNull("title")) {
								part.title = overviewObject.optString("title", null);
							}
							
							if (!overviewObject.isNull("text")) {
								part.text = overviewObject.optString("text", null);
							}
							
							overviewParts.add(part);
						}
						
						overview = overviewParts;
					}
				}
			}
			
			if (!jsonDetails.isNull("share")) {
				Object shareRaw = jsonDetails.get("share");
				
				String subject = null;
				String url = null;
				String message = null;
				
				if (shareRaw instanceof JSONObject) {
					JSONObject shareObject = (JSONObject) shareRaw;
					
					if (!shareObject.isNull("subject")) {
						subject = shareObject.optString("subject", null);
					}
					
					if (!shareObject.isNull("url")) {
						url = shareObject.optString("url", null);
					}
					
					if (!shareObject.isNull("message")) {
						message = shareObject.optString("message", null);
					}
				}
				
				// A share holder is created for any non-null share value; if that value is not an
				// object, all three parts stay null.
				recipeShare = new RecipeShare (subject, url, message);
				 
			}
			
			if (!jsonDetails.isNull("difficulty")) {
				// getInt accepts numbers and numeric strings and truncates 2.9 to 2. Any other
				// value throws and stops parsing, which leaves cooking time and nutrition unset.
				difficulty = jsonDetails.getInt("difficulty");
			}
			
			if (!jsonDetails.isNull("cookingTime")) {
				Object cookingTimeRaw = jsonDetails.get("cookingTime");
				
				// The holder is created only for an object; other values leave cookingTime null.
				if (cookingTimeRaw instanceof JSONObject) {
					cookingTime = new CookingTime();
					
					JSONObject cookingTimeObject = (JSONObject) cookingTimeRaw;
					
					if (!cookingTimeObject.isNull("preparationTimeText")) {
						cookingTime.preparationTimeText = cookingTimeObject.optString("preparationTimeText", null);
					}
					
					if (!cookingTimeObject.isNull("cookingTimeText")) {
						cookingTime.cookingTimeText = cookingTimeObject.optString("cookingTimeText", null);
					}
					
					if (!cookingTimeObject.isNull("cooldownTimeText")) {
						cookingTime.cooldownTimeText = cookingTimeObject.optString("cooldownTimeText", null);
					}
				}
			}
			
			if (!jsonDetails.isNull("nutritions")) {
				Object nutritionsRaw = jsonDetails.get("nutritions");
				
				if (nutritionsRaw instanceof JSONObject) {
					nutritions = new Nutritions();
					
					JSONObject nutritionsObject = (JSONObject) nutritionsRaw;
					
					if (!nutritionsObject.isNull("carb")) {
						// optInt returns -1 for non-numeric text and truncates fractions, so 12.7
						// becomes 12 and "n/a" becomes -1.
						nutritions.carb = nutritionsObject.optInt("carb", -1);
					}
					
					if (!nutritionsObject.isNull("fat")) {
						nutritions.fat = nutritionsObject.optInt("fat", -1);
					}
					
					if (!nutritionsObject.isNull("protein")) {
						nutritions.protein = nutritionsObject.optInt("protein", -1);
					}
					
					if (!nutritionsObject.isNull("cal")) {
						nutritions.cal = nutritionsObject.optInt("cal", -1);
					}
				}
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getLocalizedMessage());
		}	
	}
	
	/**
	 * Holds the three share parts built once per parse; any of them may be null.
	 */
	public class RecipeShare implements Serializable {
		private static final long serialVersionUID = -3373320334336303183L;
		
		private String subject = null;
		private String url = null;
		private String message = null;
		
		public RecipeShare(String subject, String url, String message) {
			this.subject = subject;
			this.url = url;
			this.message = message;
		}

		public String getSubject() {
			return subject;
		}
		public String getUrl() {
			return url;
		}
		public String getMessage() {
			return message;
		}
	}
	
	/**
	 * These holders are non-static inner classes, so code outside the wrapper must create them
	 * through a wrapper instance, as wrapper.new RecipeItem().
	 */
	public class RecipeServing implements Serializable {
		public ArrayList<RecipeServingPart> servingParts = null;
	}
	
	public class RecipeServingPart implements Serializable {
		public String label = null;
		public ArrayList<RecipeItem> items = null;
	}
	
	/**
	 * productId comes from the id of the nested product object.
	 */
	public class RecipeItem implements Serializable {
		public String amount = null;
		public String title = null;
		public String productId = null;
	}
	
	public class RecipeStep implements Serializable {
		public String title = null;
		public String text = null;
		public String image = null;
		public ArrayList<String> tags = null;
	}
	
	public class Tagset implements Serializable {
		public ArrayList<String> categories = null;
		public ArrayList<String> books = null;
		public ArrayList<String> properties = null;
	}
	
	public class OverviewPart implements Serializable {
		public String title = null;
		public String text = null;
	}
	
	public class CookingTime implements Serializable {
		public String preparationTimeText = null;
		public String cookingTimeText = null;
		public String cooldownTimeText = null;
	}
	
	/**
	 * -1 marks a value that was absent, JSON null or not numeric.
	 */
	public class Nutritions implements Serializable {
		public int carb = -1;
		public int fat = -1;
		public int protein = -1;
		public int cal = -1;
	}
}
