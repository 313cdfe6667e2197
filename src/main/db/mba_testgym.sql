-- Test Gym seed rows: the Test Gym products of two modules (an 'All' product and one per
-- difficulty) and the free topic tests shipped with the app, one per module and difficulty
-- (three for General Awareness), with made-up questions. Paid topic tests are not shipped: the
-- app downloads them (getQuestionsInModule) once a product is bought. Images of free tests are
-- in assets/qsImg/<qsetid>/.
INSERT INTO product_id_mapping (product_id, module, type) VALUES
    ('2861', 'Percentages', 'All'), ('2862', 'Percentages', 'Basic'), ('2863', 'Percentages', 'Advanced'),
    ('2882', 'Geometry', 'All'), ('2883', 'Geometry', 'Basic'), ('2884', 'Geometry', 'Advanced'),
    ('3384', 'General Awareness', 'All');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5101, 2862, 'Percentages', 'Basic', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5101, 510101, '', '<p>What is 20% of 150?</p><img src="qsImg/5101/1.png"/>', '20', '25', '30', '35', '40', 'c', '<p>20% of 150 = 0.2 &times; 150 = 30.</p>', 'Basic', '', '', 'F'),
    (5101, 510102, '', '<p>A price rises from 200 to 250. By what percent did it rise?</p>', '20%', '25%', '30%', '40%', '50%', 'b', '<p>The rise is 50 on 200, that is 25%.</p>', 'Basic', '', '', 'F'),
    (5101, 510103, '', '<p>If 40% of a number is 60, the number is</p>', '100', '120', '150', '180', '240', 'c', '<p>60 / 0.4 = 150.</p>', 'Basic', '', '', 'F');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5201, 2863, 'Percentages', 'Advanced', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5201, 520101, '', '<p>A value is increased by 10% and then decreased by 10%. The net change is</p>', '+1%', '0%', '-1%', '-2%', '+2%', 'c', '<p>1.1 &times; 0.9 = 0.99, a fall of 1%.</p>', 'Advanced', '', '', 'F'),
    (5201, 520102, '', '<p>Successive discounts of 20% and 10% equal a single discount of</p>', '28%', '30%', '32%', '25%', '27%', 'a', '<p>0.8 &times; 0.9 = 0.72, so 28% off.</p>', 'Advanced', '', '', 'F'),
    (5201, 520103, '', '<p>If A is 25% more than B, then B is what percent less than A?</p>', '20%', '25%', '15%', '30%', '22%', 'a', '<p>25 / 125 = 20%.</p>', 'Advanced', '', '', 'F');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5301, 2883, 'Geometry', 'Basic', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5301, 530101, '<p>Answer using the properties of triangles.</p>', '<p>The angles of a triangle are in the ratio 1:2:3. The largest angle is</p>', '60&deg;', '75&deg;', '90&deg;', '105&deg;', '120&deg;', 'c', '<p>3/6 of 180&deg; is 90&deg;.</p>', 'Basic', '', '', 'F'),
    (5301, 530102, '<p>Answer using the properties of triangles.</p>', '<p>A right triangle has legs 6 and 8. Its hypotenuse is</p>', '9', '10', '11', '12', '14', 'b', '<p>&radic;(36 + 64) = 10.</p>', 'Basic', '', '', 'F'),
    (5301, 530103, '<p>Answer using the properties of triangles.</p>', '<p>An equilateral triangle has perimeter 24. Each side is</p>', '6', '7', '8', '9', '12', 'c', '<p>24 / 3 = 8.</p>', 'Basic', '', '', 'F');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5401, 2884, 'Geometry', 'Advanced', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5401, 540101, '', '<p>The area of a circle of radius 7 (take &pi; = 22/7) is</p>', '144', '154', '164', '176', '196', 'b', '<p>22/7 &times; 49 = 154.</p>', 'Advanced', '', '', 'F'),
    (5401, 540102, '', '<p>A square has diagonal 10. Its area is</p>', '25', '40', '50', '75', '100', 'c', '<p>Area = d&sup2; / 2 = 50.</p>', 'Advanced', '', '', 'F'),
    (5401, 540103, '', '<p>The sum of the interior angles of a hexagon is</p>', '540&deg;', '620&deg;', '720&deg;', '810&deg;', '900&deg;', 'c', '<p>(6 - 2) &times; 180&deg; = 720&deg;.</p>', 'Advanced', '', '', 'F');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5501, 3384, 'General Awareness', 'Basic', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5501, 550101, '', '<p>Which body sets the repo rate in India?</p>', 'SEBI', 'RBI', 'NITI Aayog', 'Finance Commission', 'IRDAI', 'b', '<p>The Reserve Bank of India sets the repo rate.</p>', 'Basic', '', '', 'F'),
    (5501, 550102, '', '<p>The headquarters of the World Bank is in</p>', 'Geneva', 'Paris', 'Washington, D.C.', 'New York', 'London', 'c', '<p>It is in Washington, D.C.</p>', 'Basic', '', '', 'F');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5502, 3384, 'General Awareness', 'Basic', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5502, 550201, '', '<p>GDP stands for</p>', 'Gross Domestic Product', 'General Development Plan', 'Gross Demand Price', 'Global Domestic Product', 'Gross Development Product', 'a', '<p>Gross Domestic Product.</p>', 'Basic', '', '', 'F'),
    (5502, 550202, '', '<p>Which of these is a direct tax?</p>', 'GST', 'Customs duty', 'Income tax', 'Excise duty', 'Stamp duty', 'c', '<p>Income tax is paid directly by the earner.</p>', 'Basic', '', '', 'F');

INSERT INTO qsets (qsetid, productid, section, difficulty_level, type, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count)
    VALUES (5503, 3384, 'General Awareness', 'Basic', 'Free', 'F', 'F', 0, 0, 0);
INSERT INTO questions (qsetid, question_id, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, difficulty_level, time_taken, option_marked, is_bookmarked) VALUES
    (5503, 550301, '', '<p>The Union Budget of India is presented by the</p>', 'Prime Minister', 'President', 'Finance Minister', 'RBI Governor', 'Speaker', 'c', '<p>The Finance Minister presents it.</p>', 'Basic', '', '', 'F'),
    (5503, 550302, '', '<p>The currency of Japan is the</p>', 'Yuan', 'Won', 'Yen', 'Ringgit', 'Baht', 'c', '<p>The yen.</p>', 'Basic', '', '', 'F');
